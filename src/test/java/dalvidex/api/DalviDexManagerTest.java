package dalvidex.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dalvidex.api.connection.DalviDexConnection;

/**
 * The jobs that a caller joins through DalviDexManager and DalviDexDelegate, against the stand-in.
 */
public class DalviDexManagerTest extends DalviDexTestCase {

    @Test
    public void connectSucceedsOrRefusesAndClosesWhatItOpened() throws Exception {
        DalviDexManager manager = manager();
        assertTrue(manager.connect("administrateur", null));
        assertTrue(manager.isConnected());
        manager.disconnect(false);
        attendre(DalviDexTestCase::lecteursFinis);

        DalviDexManager refuse = manager();
        assertFalse(refuse.connect("operateur", "faux"));
        assertFalse(refuse.isConnected());
        attendre(DalviDexTestCase::lecteursFinis);
        assertFalse(DalviDexConnection.connexionSrv || DalviDexConnection.connexionMem || DalviDexConnection.connexionConsoleWeb);

        serveur.arreter();
        assertFalse(manager().connect("administrateur", null));
    }
}
