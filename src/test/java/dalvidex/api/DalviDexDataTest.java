/*
 * Checks two counters in DalviDexData. A scenario end counts only when it comes after the start of
 * the same name, and it is read only once. The connection is complete at exactly three calls.
 */
package dalvidex.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DalviDexDataTest {

    private final DalviDexData data = new DalviDexData();

    @Test
    public void aScenarioEndsOnceAndOnlyForTheWatchedName() {
        assertFalse(data.isFinScenario());
        data.setFinScenario("RANGER");
        data.setDebutScenario("RANGER");
        assertFalse("an end before the start is lost", data.isFinScenario());
        data.setDebutScenario("COMPTER");
        data.setFinScenario("RANGER");
        assertFalse(data.isFinScenario());
        // Ends COMPTER although the case differs.
        data.setFinScenario("Compter");
        assertTrue(data.isFinScenario());
        assertFalse("read once", data.isFinScenario());
    }

    @Test
    public void theConnectionIsCompleteAtExactlyThreeSockets() {
        data.setConnectionDalviDex();
        data.setConnectionDalviDex();
        assertFalse(data.getEndConnectionDalviDex());
        data.setConnectionDalviDex();
        assertTrue(data.getEndConnectionDalviDex());
        // A fourth call makes it false again, so the check is equality, not "at least three".
        data.setConnectionDalviDex();
        assertFalse(data.getEndConnectionDalviDex());
    }
}
