/*
 * Event for a single value at one index of a named memory. The index is stored as given with no
 * range check, and all three values are fixed at construction.
 */
package dalvidex.api.event;

public class DalviDexMemoryIndexEvent extends DalviDexEvent
{

    private String  memoryName;

    private String  memoryValue;

    private int     memoryIndex;

    public DalviDexMemoryIndexEvent(String memoryName, String memoryValue, int memoryIndex) {
        super();
        this.memoryName = memoryName;
        this.memoryValue = memoryValue;
        this.memoryIndex = memoryIndex;
    }

    public String getMemoryName() {
        return memoryName;
    }

    public String getMemoryValue() {
        return memoryValue;
    }

    public int getMemoryIndex() {
        return memoryIndex;
    }

}
