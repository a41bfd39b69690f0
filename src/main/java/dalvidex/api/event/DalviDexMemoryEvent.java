/*
 * Event holding a memory name and its array of values. The array reference is stored and returned
 * as given, not copied, so later changes to the array show through.
 */
package dalvidex.api.event;

public class DalviDexMemoryEvent extends DalviDexEvent
{

    private String   memoryName;

    private String[] memoryValues;

    public DalviDexMemoryEvent(String memoryName, String[] memoryValues) {
        super();
        this.memoryName = memoryName;
        this.memoryValues = memoryValues;
    }

    public String getMemoryName() {
        return memoryName;
    }

    public String[] getMemoryValues() {
        return memoryValues;
    }

}
