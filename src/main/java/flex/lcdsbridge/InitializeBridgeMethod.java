/*
 * Calls the DLL's InitializeLCDSBridge export, passing the framework name and bridge DLL path as
 * Unicode strings, followed by six Java callbacks the native side can call back into.
 */
package flex.lcdsbridge;

import com.neva.Coroutine;

import java.io.File;

public class InitializeBridgeMethod extends DllFunction
{
	public InitializeBridgeMethod (String dll)
	{
		super (dll, "InitializeLCDSBridge");
	}
	
	public void invoke(String dotNetFramework, File bridgeDll)
	{
		// create JCallback instances that .NET dll can call back into
		SetLastErrorCallback setErrorCallback = new SetLastErrorCallback();
		LogCallback logCallback = new LogCallback();
		SetDotNetMethodsCallback setMethodsCallback = new SetDotNetMethodsCallback();
		ConsumeMethodResultCallback consumeResultCallback = new ConsumeMethodResultCallback();
		PushMessageToClientsCallback pushMessageCallback = new PushMessageToClientsCallback();
		GenericJavaServerCallback javaServerCallback = new GenericJavaServerCallback();

		Coroutine co = getCoroutine();
		co.addArgUnicodeString(dotNetFramework);
		co.addArgUnicodeString(bridgeDll.getPath());
		// The callback pointers are positional, so their order must match the native signature;
		// setMethodsCallback is how native code later hands back the function pointers that the
		// bridge uses.
		co.addArg(setErrorCallback.getWin32Callback());
		co.addArg(logCallback.getWin32Callback());
		co.addArg(setMethodsCallback.getWin32Callback());
		co.addArg(consumeResultCallback.getWin32Callback());
		co.addArg(pushMessageCallback.getWin32Callback());
		co.addArg(javaServerCallback.getWin32Callback());
		invoke(co);
	}
}
