/*
 * Opens OsysMem and OsysSrv on a loopback server socket that accepts at the system level but never
 * reads or writes. Each 200 ms wait must return on its own; the 5 s rule fails the test if one
 * hangs.
 */
package dalvidex.api.socket;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import dalvidex.api.DalviDexData;
import dalvidex.api.socket.osysmem.OsysMem;
import dalvidex.api.socket.osyssrv.OsysSrv;

/**
 * The waits that identification, reads and writes rest on, against a server that never answers.
 */
public class OsysSocketTest {

    @Rule
    public Timeout timeout = Timeout.seconds(5);

    @Test
    public void aTimedWaitEndsWhenTheServerStaysSilent() throws Exception {
        try (ServerSocket muet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            DalviDexData data = new DalviDexData();
            OsysMem mem = new OsysMem(data, "localhost", muet.getLocalPort());
            mem.connect();
            mem.send("CONT GET @ID1b @ID0 @ID0");
            // No reader thread runs, so nothing sets reception and each wait can end only by its
            // timeout.
            mem.attendReponseComplete(200);
            mem.attendReponse(200);
            OsysSrv srv = new OsysSrv(data, "localhost", muet.getLocalPort());
            srv.connect();
            srv.send("USER @ID0 [] administrateur QUARTIS_WEB 1.0.2");
            srv.attendReponse(200);
        }
    }
}
