/*
 * Checks that the thread factory names its threads with the prefix and a counter that starts at 1
 * and is held by each factory.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SimpleThreadFactoryTest {

    @Test
    void namesThreadsWithPrefixAndCounter() {
        SimpleThreadFactory factory = new SimpleThreadFactory("worker");
        assertEquals("worker-1", factory.newThread(() -> { }).getName());
        assertEquals("worker-2", factory.newThread(() -> { }).getName());
        // A prefix that already ends in a dash gets no second dash, and a new factory starts
        // counting again at 1.
        assertEquals("pool-1", new SimpleThreadFactory("pool-").newThread(() -> { }).getName());
    }
}
