/*
 * Tests how server-port lines update the shared data or become console events. ACK and LPX FIN
 * lines change the data and return null. CONSOLE lines return one console event.
 */
package dalvidex.api.socket.osyssrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvidex.api.DalviDexData;
import dalvidex.api.event.DalviDexConsoleEvent;
import dalvidex.api.event.DalviDexConsoleEvent.ConsoleEventAction;
import dalvidex.api.event.DalviDexEvent;

public class OsysSrvMessagesTest {

    private final DalviDexData data = new DalviDexData();
    private final OsysSrvMessages messages = new OsysSrvMessages(data);

    @Test
    public void ackAndScenarioEndGoToTheData() {
        assertNull(messages.traiterMessage("ACK 26"));
        assertEquals(26, data.getValeurAck());
        messages.traiterMessage("ACK 0");
        assertEquals(0, data.getValeurAck());

        data.setDebutScenario("RANGER");
        // A scenario end with another name leaves the scenario unfinished.
        messages.traiterMessage("LPX FIN AUTRE");
        assertFalse(data.isFinScenario());
        // "ranger" ends the scenario "RANGER", so the name match ignores case.
        messages.traiterMessage("LPX FIN ranger");
        assertTrue(data.isFinScenario());
        assertNull(messages.traiterMessage("ECHO "));
    }

    @Test
    public void consoleLinesBecomeConsoleEvents() {
        DalviDexEvent[] open = messages.traiterMessage("CONSOLE OPEN console/page une.html");
        // Everything after OPEN, spaces included, becomes the console id.
        assertEquals("console/page une.html", ((DalviDexConsoleEvent) open[0]).getConsoleID());
        assertEquals(ConsoleEventAction.OPEN, ((DalviDexConsoleEvent) open[0]).getAction());
        DalviDexEvent[] close = messages.traiterMessage("CONSOLE CLOSE 2");
        assertEquals("2", ((DalviDexConsoleEvent) close[0]).getConsoleID());
        assertEquals(ConsoleEventAction.CLOSE, ((DalviDexConsoleEvent) close[0]).getAction());
    }
}
