package dalvidex.api.event;

/**
 * Event for a single value change at one index of a memory.
 */
public class DalviDexMemoryIndexEvent extends DalviDexEvent
{

    private String  memoryId;

    private String  memoryValue;

    private int     memoryIndex;

    public DalviDexMemoryIndexEvent(String memoryId, String memoryValue, int memoryIndex) {
        super();
        this.memoryId = memoryId;
        this.memoryValue = memoryValue;
        this.memoryIndex = memoryIndex;
    }

    public String getMemoryId() {
        return memoryId;
    }

    public String getMemoryValue() {
        return memoryValue;
    }

    public int getMemoryIndex() {
        return memoryIndex;
    }

}
