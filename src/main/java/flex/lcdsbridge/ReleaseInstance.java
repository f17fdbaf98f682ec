/*
 * Calls a native function pointer to release the native instance at instancePtr.
 */
package flex.lcdsbridge;

import com.neva.Coroutine;

public class ReleaseInstance extends DllFunction
{
	public ReleaseInstance (int functionPtr)
	{
		super (functionPtr);
	}
	
	public void release(int instancePtr)
	{
		Coroutine co = getCoroutine();
		co.addArg(instancePtr);
		invoke(co);
	}
}
