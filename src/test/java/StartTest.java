/*
 * Runs the program's entry point Test.main against the test server. It then checks the printed
 * lines for identification on SRV and MEM, the memory and user list requests on WEB, and the
 * change request on MEM.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Before;

import dalvidex.api.DalviDexTestCase;

/**
 * Test, the program's start, against the stand-in on the ports it uses.
 */
public class StartTest extends DalviDexTestCase {

    @Override
    @Before
    public void demarrer() throws Exception {
        demarrer(5060, 5050, 5070);
    }

    @org.junit.Test
    public void mainIdentifiesReadsTheListsAndAsksForChanges() throws Exception {
        Test.main(new String[0]);
        // Only the MEM change request is waited for; the other lines are then checked at once.
        attendre(() -> recu("MEM < REQ ALL ADD @ID0 @ID0 @ID0"));
        assertTrue(recu("SRV < USER @ID0 [] administrateur QUARTIS_WEB 1.0.2"));
        assertTrue(recu("WEB < LST_MEM"));
        assertTrue(recu("WEB < LST_USER"));
        assertTrue(recu("MEM < USER @ID0 [] administrateur QUARTIS_WEB 1.0.2"));
    }
}
