/*
 * Native callback that receives four function pointers, wraps each in its Java caller and
 * registers them with the bridge singleton, returning 0.
 */
package flex.lcdsbridge;

public class SetDotNetMethodsCallback extends JavaCallback
{
	public SetDotNetMethodsCallback ()
	{
		// INT32 setMethods (INT32 getMethodPtr, INT32 invokeMethodPtr, INT32 createInstancePtr, INT32  releaseInstancePtr)
		super ("setMethods", 4);	   
	}
	
	public int setMethods (int getMethodPtr, int invokeMethodPtr, int createInstancePtr, int releaseInstancePtr)
	{
		// Pointer order must match the native call: get method, invoke method, create instance,
		// release instance.
		GetMethod getMethodFunc = new GetMethod(getMethodPtr);
		InvokeMethod invokeMethodFunc = new InvokeMethod(invokeMethodPtr);
		CreateInstance createInstanceFunc = new CreateInstance(createInstancePtr);
		ReleaseInstance releaseInstanceFunc = new ReleaseInstance(releaseInstancePtr);
		DotNetBridge.getInstance().setDotNetMethods(getMethodFunc, invokeMethodFunc, createInstanceFunc, releaseInstanceFunc);
		
		return 0;
 	}
}
