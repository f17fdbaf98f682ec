/*
 * Wraps a native function pointer that resolves a method from class name, method name and assembly
 * file, and returns it as a MethodProxy.
 */
package flex.lcdsbridge;

import com.neva.Coroutine;

public class GetMethod extends DllFunction
{
	public GetMethod (int functionPtr)
	{
		super (functionPtr);
	}
	
	public MethodProxy getMethod(String className, String methodName, String assemblyFile)
	{
		Coroutine co = getCoroutine();
		co.addArg(className);
		co.addArg(methodName);
		co.addArg(assemblyFile);
		invoke(co);
		int methodPtr = co.answerAsInteger();
		return new MethodProxy(methodPtr);
	}
}
