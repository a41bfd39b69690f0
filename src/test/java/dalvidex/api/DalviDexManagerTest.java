/*
 * Exercises the public calls of DalviDexManager and DalviDexDelegate against the test server:
 * connecting, reading and writing memories by name, running scenarios, user settings, listener
 * notifications and the state after a disconnection. Events are checked as the strings the base
 * class records, e.g. "AXES[1]=45" for an index change and "AXES=[10, 45, 30]" for a whole memory.
 */
package dalvidex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import dalvidex.api.connection.DalviDexConnection;
import dalvidex.api.connection.DalviDexConnectionException;

/**
 * What a caller does through DalviDexManager and DalviDexDelegate, against the stand-in.
 */
public class DalviDexManagerTest extends DalviDexTestCase {

    private DalviDexDelegate connecte() {
        DalviDexManager manager = manager();
        assertTrue(manager.connect("administrateur", null));
        return new DalviDexDelegate(manager);
    }

    @Test
    public void connectSucceedsOrRefusesAndClosesWhatItOpened() throws Exception {
        DalviDexManager manager = manager();
        assertTrue(manager.connect("administrateur", null));
        assertTrue(manager.isConnected());
        manager.disconnect(false);
        // Waits until the three reader threads end, so the next manager starts with none left
        // over.
        attendre(DalviDexTestCase::lecteursFinis);

        DalviDexManager refuse = manager();
        assertFalse(refuse.connect("operateur", "faux"));
        assertFalse(refuse.isConnected());
        attendre(DalviDexTestCase::lecteursFinis);
        // Each socket's run ends with setConnexion(false), so all three static flags drop once the
        // refused connection's readers end.
        assertFalse(DalviDexConnection.connexionSrv || DalviDexConnection.connexionMem || DalviDexConnection.connexionConsoleWeb);

        serveur.arreter();
        // With the server gone, opening a socket throws IOException, which connect reports as
        // false.
        assertFalse(manager().connect("administrateur", null));
    }

    @Test
    public void readMemoryGivesTheValuesHeldOrElseAsked() throws Exception {
        DalviDexDelegate delegate = connecte();
        assertArrayEquals(new String[] {"10", "20 mm", "30"}, delegate.readMemory("AXES"));
        // a second request waits for its own answer; a memory without values gives its default
        assertArrayEquals(new String[] {"REPOS"}, delegate.readMemory("POSITION"));
        assertArrayEquals(new String[] {"Prêt à 100%"}, delegate.readMemory("MESSAGE"));
        assertArrayEquals(new String[] {"10", "20 mm", "30"}, delegate.readMemory("AXES"));
        // "CONT GET @ID1b " was sent only once: the second AXES read used the values already held
        // instead of asking again.
        assertEquals(1, RECU.toString().split("CONT GET @ID1b ").length - 1);
        assertNull(delegate.readMemory("INCONNUE"));
    }

    @Test
    public void readMemoryIndexIsOneBased() throws Exception {
        DalviDexDelegate delegate = connecte();
        // Index 2 is the second value, so read positions start at 1; index 9 lies past the three
        // values and gives null.
        assertEquals("20 mm", delegate.readMemoryIndex("AXES", 2));
        assertEquals("10", delegate.readMemoryIndex("AXES", 1));
        assertNull(delegate.readMemoryIndex("AXES", 9));
        assertNull(delegate.readMemoryIndex("INCONNUE", 1));
    }

    @Test
    public void writeMemorySetsTheWholeMemory() throws Exception {
        DalviDexDelegate delegate = connecte();
        // The whole memory becomes the single value, so the three earlier values are gone.
        assertTrue(delegate.writeMemory("AXES", "100% fait"));
        attendre(() -> evenements.contains("AXES=[100% fait]"));
        assertArrayEquals(new String[] {"100% fait"}, delegate.readMemory("AXES"));
        assertTrue(delegate.writeMemory("MESSAGE", ""));
        // An empty text is announced as an index 0 change, not as a whole-memory change.
        attendre(() -> evenements.contains("MESSAGE[0]="));
        assertArrayEquals(new String[] {""}, delegate.readMemory("MESSAGE"));
        assertFalse(delegate.writeMemory("INCONNUE", "x"));
    }

    @Test
    public void writeMemoryIndexIsZeroBased() throws Exception {
        DalviDexDelegate delegate = connecte();
        delegate.readMemory("AXES");
        // Index 1 replaces the second value, 20 mm, so writes count from 0 while reads count from
        // 1.
        assertTrue(delegate.writeMemoryIndex("AXES", "45", 1));
        attendre(() -> evenements.contains("AXES=[10, 45, 30]"));
        // Index 4 is one past the end of three values. Index 3 becomes an empty value, and read
        // index 5 returns the new 60.
        assertTrue(delegate.writeMemoryIndex("AXES", "60", 4));
        attendre(() -> evenements.contains("AXES=[10, 45, 30, , 60]"));
        assertEquals("60", delegate.readMemoryIndex("AXES", 5));
        assertFalse(delegate.writeMemoryIndex("INCONNUE", "x", 0));
    }

    @Test
    public void executeLpxJoinsItsParameters() throws Exception {
        DalviDexDelegate delegate = connecte();
        // Null parameters are skipped and the rest are joined with "|", giving [A|B]; a null array
        // gives [].
        delegate.executeLpx("RANGER", new String[] {"A", null, "B"});
        delegate.executeLpx("COMPTER", null);
        attendre(() -> recu("SRV < LPX LPX EXEC @ID0 RANGER [A|B] C @ID0") && recu("SRV < LPX LPX EXEC @ID0 COMPTER [] C @ID0"));
    }

    @Test
    public void executeLpxAndWaitReturnsAtTheEndOrTimesOut() throws Exception {
        DalviDexDelegate delegate = connecte();
        // Returns once the scenario's end has arrived, and the console close it asked for is
        // already recorded by then.
        delegate.executeLpxAndWait("RANGER", null, 5000);
        assertTrue(evenements.contains("close 1"));
        assertThrows(DalviDexTimeoutException.class, () -> delegate.executeLpxAndWait("INCONNU", null, 200));
    }

    @Test
    public void localeAndConsoleDefaultComeFromTheUserList() throws Exception {
        DalviDexManager manager = manager();
        assertTrue(manager.connect("Operateur", "robot"));
        DalviDexDelegate delegate = new DalviDexDelegate(manager);
        assertEquals("en", delegate.getUserLocale());
        assertEquals("console/atelier.html", delegate.getConsoleDefault());
    }

    @Test
    public void listenersHearEachMemoryChange() throws Exception {
        DalviDexDelegate delegate = connecte();
        delegate.writeMemoryIndex("AXES", "45", 1);
        delegate.executeLpx("COMPTER", null);
        // The index write is heard as an index change. The scenario's change to COMPTEUR is heard
        // both as index 0 and as the whole memory.
        attendre(() -> evenements.containsAll(Arrays.asList("AXES[1]=45", "COMPTEUR[0]=1", "COMPTEUR=[1]")));
    }

    @Test
    public void listenersHearTheConsolesAScenarioAsksFor() throws Exception {
        connecte().executeLpx("RANGER", null);
        attendre(() -> evenements.containsAll(Arrays.asList("open console/rangement.html", "close 1")));
    }

    @Test
    public void afterDisconnectEveryCallThrows() throws Exception {
        DalviDexManager manager = manager();
        DalviDexDelegate delegate = new DalviDexDelegate(manager);
        // Calls throw DalviDexConnectionException even before any connect.
        assertThrows(DalviDexConnectionException.class, () -> delegate.readMemory("AXES"));
        assertTrue(manager.connect("administrateur", null));
        manager.disconnect(true);
        // Checked without waiting: when disconnect(true) returns, the disconnect event is already
        // the only one recorded.
        assertEquals(Arrays.asList("disconnect"), evenements);
        assertFalse(manager.isConnected());
        attendre(DalviDexTestCase::lecteursFinis);
        for (ThrowingRunnable appel : new ThrowingRunnable[] {
                () -> delegate.readMemory("AXES"), () -> delegate.readMemoryIndex("AXES", 1),
                () -> delegate.writeMemory("AXES", "1"), () -> delegate.writeMemoryIndex("AXES", "1", 0),
                () -> delegate.executeLpx("RANGER", null), () -> delegate.executeLpxAndWait("RANGER", null, 100),
                () -> delegate.getUserLocale(), () -> delegate.getConsoleDefault() })
            assertThrows(DalviDexConnectionException.class, appel);
    }

    @Test
    public void theServerEndingTheConnectionIsHeardAsADisconnection() throws Exception {
        connecte();
        serveur.arreter();
        // The server's close reaches OsysSrv as a null line while run is still true, and OsysSrv
        // publishes it as a disconnection.
        attendre(() -> evenements.contains("disconnect"));
    }
}
