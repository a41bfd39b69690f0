package dalvidex.api;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

import stubs.DalviDexServer;

/**
 * Starts the server stand-in of stubs/ for each test (free ports), records what the listeners
 * hear and what the stand-in prints (each line it gets), and stops it all after the test.
 */
public abstract class DalviDexTestCase {

    protected static final ByteArrayOutputStream RECU = new ByteArrayOutputStream();
    static {
        // Replaced once for the whole JVM with autoflush. The test server prints each line it
        // gets, so recu reads from here.
        System.setOut(new PrintStream(RECU, true));
    }

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    protected DalviDexServer serveur;
    protected int[] ports;
    /**
     * Copy-on-write because the listener is called from reader threads while the test thread reads
     * the list.
     */
    protected final List<String> evenements = new CopyOnWriteArrayList<String>();
    private final DalviDexListener listener = new DalviDexListener() {
        public void onOpenConsole(String url) { evenements.add("open " + url); }
        public void onCloseConsole(String cursor) { evenements.add("close " + cursor); }
        public void onDisconnect() { evenements.add("disconnect"); }
        public void onChangeMemory(String name, String[] value) { evenements.add(name + "=" + Arrays.toString(value)); }
        public void onChangeMemoryIndex(String name, String value, int index) { evenements.add(name + "[" + index + "]=" + value); }
    };

    @Before
    public void demarrer() throws Exception {
        // Port 0 lets the server pick free ports. Subclasses override this to use fixed ones.
        demarrer(0, 0, 0);
    }

    protected void demarrer(int srv, int mem, int web) throws Exception {
        // Reset so recu only sees this test's lines.
        RECU.reset();
        serveur = new DalviDexServer("stubs/dalvidex-data.xml");
        ports = serveur.demarrer(srv, mem, web);
    }

    /** A manager on the stand-in, with the recording listener added as a caller adds it. */
    protected DalviDexManager manager() {
        DalviDexManager manager = new DalviDexManager("localhost", ports[0], ports[1], ports[2]);
        manager.addDalviDexListener(listener);
        return manager;
    }

    @After
    public void arreter() throws Exception {
        // The listener lives in the singleton, so without this it would hear later tests' events.
        DalviDexSupport.getInstance().removeDalviDexListener(listener);
        serveur.arreter();
        // Lets the next test start with no reader threads from this one.
        attendre(DalviDexTestCase::lecteursFinis);
    }

    /** No client connection reader runs any more (threads LOGIN-SRV, LOGIN-MEM, LOGIN-WEB). */
    protected static boolean lecteursFinis() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().matches(".*-(SRV|MEM|WEB)"));
    }

    protected static boolean recu(String ligne) {
        // The text must end a line, but it can still be the tail of a longer one.
        return RECU.toString().contains(ligne + "\n");
    }

    public static void attendre(BooleanSupplier condition) throws InterruptedException {
        // Fails after 5 s rather than hanging, polling every 10 ms, well inside the 30 s rule.
        long fin = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in 5 s", System.currentTimeMillis() < fin);
            Thread.sleep(10);
        }
    }
}
