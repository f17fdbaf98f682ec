package flex.lcdsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ExternalObjectPoolTest
{
    @Test
    public void idsCountUpAndTheTopIdsAreReusedOnceReleased()
    {
        ExternalObjectPool pool = new ExternalObjectPool();
        assertEquals(1, pool.store("a"));
        assertEquals(2, pool.store("b"));
        assertEquals(3, pool.store("c"));
        pool.release(2);
        assertEquals(4, pool.store("d"));
        pool.release(4);
        pool.release(3);
        assertEquals(2, pool.store("e"));
        assertEquals("a", pool.lookup(1));
        assertEquals("e", pool.lookup(2));
    }

    @Test
    public void invalidIdsAndNullObjectsAreRefused()
    {
        ExternalObjectPool pool = new ExternalObjectPool();
        int id = pool.store("a");
        pool.store("b");
        pool.release(id);
        assertThrows(DotNetBridgeException.class, () -> pool.lookup(id));
        // 0 is never an id, and 3 was never issued, since only 1 and 2 were.
        assertThrows(DotNetBridgeException.class, () -> pool.lookup(0));
        assertThrows(DotNetBridgeException.class, () -> pool.lookup(3));
        // Releasing an id twice is refused.
        assertThrows(DotNetBridgeException.class, () -> pool.release(id));
        assertThrows(DotNetBridgeException.class, () -> pool.store(null));
    }
}
