/*
 * Event recording that a console, identified by a string ID, was opened or closed. Both values and
 * the inherited timestamp are set only in the constructor.
 */
package dalvidex.api.event;

public class DalviDexConsoleEvent extends DalviDexEvent
{

    public enum ConsoleEventAction
    {
        OPEN, CLOSE
    };

    private String             consoleID;

    private ConsoleEventAction action;

    public DalviDexConsoleEvent(String consoleID, ConsoleEventAction action) {
        super();
        this.consoleID = consoleID;
        this.action = action;
    }

    public ConsoleEventAction getAction() {
        return action;
    }

    public String getConsoleID() {
        return consoleID;
    }

}
