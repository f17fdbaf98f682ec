/*
 * Maps positive integer ids to Java objects so native code can hold them by number, rejecting ids
 * that are not currently stored.
 */
package flex.lcdsbridge;

import java.util.HashMap;
import java.util.Map;

public class ExternalObjectPool
{
	private Map<Integer, Object> pool;
	private int nextId;

	public ExternalObjectPool()
	{
		pool = new HashMap<Integer, Object>();
		nextId = 1;
	}

	private void ensureValidId(int id)
	{
		if (id <= 0 || id >= nextId || !pool.containsKey(id))
		{
			throw new DotNetBridgeException("invalid pool id: " + id);
		}
	}

	public int store(Object obj)
	{
		if (obj == null)
		{
			throw new DotNetBridgeException("null object");
		}
		int id = nextId;
		pool.put(id, obj);
		nextId++;
		return id;
	}

	public Object lookup(int id)
	{
		ensureValidId(id);
		return pool.get(id);
	}

	public void release(int id)
	{
		ensureValidId(id);
		pool.remove(id);
		// adjust next-id to be max-id + 1
		while (true)
		{
			// Lowers nextId past freed top ids: with 1, 2 and 3 stored and 2 already freed,
			// releasing 3 drops nextId from 4 to 2, so 2 is handed out again.
			int prevId = nextId - 1;
			if (prevId <= 0 || pool.containsKey(prevId))
				break;
			nextId = prevId;
		}
	}
}
