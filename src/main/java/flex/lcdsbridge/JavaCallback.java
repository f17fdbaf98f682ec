/*
 * Exposes a named Java method with its argument count to native code as a cdecl callback,
 * registering once and caching the pointer.
 */
package flex.lcdsbridge;

import com.neva.JCallback;

public abstract class JavaCallback extends JCallback {
	private String methodName;
	private int argCount;
	private int callbackPtr = 0;
	public JavaCallback(String methodName, int argCount) {
		this.methodName = methodName;
		this.argCount = argCount;
	}
	
	public int getWin32Callback () {
		if (callbackPtr == 0)
		{
			setCallback(methodName, argCount, CC_cdecl);
			callbackPtr = asWin32Callback();
		}
		return callbackPtr;
	}
}
