/*
 * Invokes a native method on an instance, sending a null argument list as an empty array,
 * serialized to bytes along with its length.
 */
package flex.lcdsbridge;

import com.neva.Coroutine;

import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.io.amf.SerializedObject;

public class InvokeMethod extends DllFunction
{
	protected InvokeMethod (int functionPtr)
	{
		super(functionPtr);
	}

	public SerializedObject invokeMethod(int instancePtr, int methodPtr, Object[] args)
	{
		Coroutine co = getCoroutine();
		co.addArg(instancePtr);
		co.addArg(methodPtr);
		
		if (args == null)
			args = new Object[0];
		byte[] argBytes = SerializationUtils.getObjectBytes(args);
		co.addArg(argBytes);
		co.addArg(argBytes.length);
		
		MethodResult resultHolder = new MethodResult();
		ExternalObjectPool objPool = DotNetBridge.getInstance().getObjectPool();
		// The pool id lets native code reach the holder during invoke; it is released right after,
		// so the result must be set before invoke returns.
		int resultPtr = objPool.store(resultHolder);
		co.addArg(resultPtr);
		
		invoke(co);
		
		objPool.release(resultPtr);
		return resultHolder.result;
	}
}
