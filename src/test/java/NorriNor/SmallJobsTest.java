/*
 * Checks that DecimalAverager counts an entry it cannot parse as zero but still divides by it, and
 * that RootPrincipal accepts only the exact name root and gives fixed role, empty strings and a
 * null group.
 */
package NorriNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallJobsTest {
    @Test
    void averagesDecimalsCountingUnparseableAsZero() throws Exception {
        final Aggregator averager = new DecimalAverager();
        // (2 + 0 + 4) / 3 gives 2, printed with no fraction, while 3 / 2 on the next line keeps
        // its .5.
        assertEquals("2", averager.average(new String[] {"2", "x", "4"}, null));
        assertEquals("1.5", averager.average(new String[] {"1", "2"}, null));
        // An empty array must throw ArithmeticException rather than give a result.
        assertThrows(ArithmeticException.class, () -> averager.average(new String[0], null));
    }

    @Test
    void rootAccountAcceptsOnlyRoot() {
        final UserAccount root = new RootPrincipal();
        assertTrue(root.isUser("root"));
        // Matching is case-sensitive, and a null name gives false rather than an exception.
        assertFalse(root.isUser("Root"));
        assertFalse(root.isUser(null));
        assertEquals(6, root.getRole());
        assertEquals("", root.getPassword());
        assertEquals("", root.getDisplayName());
        assertNull(root.getGroup());
    }
}
