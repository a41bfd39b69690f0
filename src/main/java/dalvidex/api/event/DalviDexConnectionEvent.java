/*
 * Event telling whether a connection was made or lost; the action is fixed at construction along
 * with the inherited timestamp.
 */
package dalvidex.api.event;

public class DalviDexConnectionEvent extends DalviDexEvent
{

    public enum ConnectionEventAction
    {
        CONNECTED, DISCONNECTED
    };

    private ConnectionEventAction action;

    public DalviDexConnectionEvent(ConnectionEventAction action) {
        super();
        this.action = action;
    }

    public ConnectionEventAction getAction() {
        return action;
    }

}
