import java.io.IOException;

import dalvidex.api.DalviDexManager;

/**
 * Test (class)
 * 
 * Entry point that initiates a DalviDex connection.
 */
public class Test {

    public static void main(String[] args) throws IOException {
        // connect as administrator
        DalviDexManager qtManager = new DalviDexManager();
        // A null password is passed straight through to the connection parameters and the first
        // identification; the returned flag is not checked here.
        boolean connect = qtManager.connect("administrateur", null);
    }

}
