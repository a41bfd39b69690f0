/*
 * Checks that initialize overrides the constructor's host, ports, login and password from "_qt-"
 * key=value arguments. A repeated key keeps its last value, so login ends as admin, and an unknown
 * key is passed over.
 */
package dalvidex.api.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DalviDexParametersTest {

    @Test
    public void initializeReadsEachSettingAndTheLastOneWins() {
        DalviDexParameters parameters = new DalviDexParameters("l", "p", "h", "1", "2", "3");
        parameters.initialize(new String[] {"_qt-server=robot.local", "_qt-srv-port=6060", "_qt-mem-port=6050",
                "_qt-web-port=6070", "_qt-login=operateur", "_qt-password=robot", "_qt-login=admin", "autre=1"});
        assertEquals("robot.local", parameters.getHostname());
        assertEquals("6060", parameters.getPortSrv());
        assertEquals("6050", parameters.getPortMem());
        assertEquals("6070", parameters.getPortConsole());
        assertEquals("admin", parameters.getLogin());
        assertEquals("robot", parameters.getPassword());
    }
}
