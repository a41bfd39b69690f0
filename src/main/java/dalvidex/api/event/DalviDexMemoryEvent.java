package dalvidex.api.event;

/**
 * Event holding the full value array of one memory; the array is stored as given.
 */
public class DalviDexMemoryEvent extends DalviDexEvent
{

    private String   memoryId;

    private String[] memoryValues;

    public DalviDexMemoryEvent(String memoryId, String[] memoryValues) {
        super();
        this.memoryId = memoryId;
        this.memoryValues = memoryValues;
    }

    public String getMemoryId() {
        return memoryId;
    }

    public String[] getMemoryValues() {
        return memoryValues;
    }

}
