/*
 * Holds a native method pointer, rejecting zero at construction, and invokes it on a given
 * instance through the bridge singleton.
 */
package flex.lcdsbridge;

import flex.messaging.io.amf.SerializedObject;

public class MethodProxy
{
	protected final int methodPtr;
	
	public MethodProxy(int methodPtr)
	{
		if (methodPtr == 0)
			throw new DotNetBridgeException ("null method pointer");
		this.methodPtr = methodPtr;
	}

	public SerializedObject invokeMethod(int instancePtr, Object[] args)
	{
		return DotNetBridge.getInstance().invokeMethod(instancePtr, methodPtr, args);
	}
}
