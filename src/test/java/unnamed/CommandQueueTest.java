/*
 * Checks that CommandQueue, used through its UiCallback interface, records each call in its queue
 * vector as one Object array holding an opcode and then the call's arguments, kept in call order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * CommandQueue, the public class: UI commands queued through UiCallback.
 */
public class CommandQueueTest {
    @Test
    public void commandsAreQueuedAsOpcodeAndArgumentsInCallOrder() {
        CommandQueue queue = new CommandQueue();
        // The calls go through the interface type, so the test covers CommandQueue as a UiCallback
        // rather than its own methods.
        UiCallback callback = queue;
        callback.queueSetText(7, 2, "Hi");
        callback.queueClearSlot(3);
        callback.queueSetNamedValue(4, "score", 120);
        callback.queueCommand("/menu");
        // Expected rows: setText as opcode 0, clearSlot as 2, setNamedValue as 12 and command as
        // 13, each followed by its arguments; int literals box to Integer, which assertArrayEquals
        // compares by equals.
        Object[][] expected = {{0, 7, 2, "Hi"}, {2, 3}, {12, 4, "score", 120}, {13, "/menu"}};
        assertEquals(expected.length, queue.queue.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], (Object[]) queue.queue.elementAt(i));
        }
    }
}
