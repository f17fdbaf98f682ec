/*
 * Handles calls that arrive from native code with a class name, a method name and serialized
 * arguments, each given as a pointer plus a byte count. genericJavaServerInvocation copies the
 * three buffers into Java byte arrays, decodes the names as UTF-8, deserializes the arguments into
 * an Object array and passes all three to invokeJava. invokeJava loads the named class, creates a
 * fresh default instance, picks a method with the shared MethodMatcher and invokes it, discarding
 * the return value. Each failure along the way is raised as a DotNetBridgeException.
 */
package flex.lcdsbridge;

import com.neva.ExternalObject;

import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.log.Log;
import flex.messaging.log.Logger;
import flex.messaging.util.ClassUtil;
import flex.messaging.util.MethodMatcher;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class GenericJavaServerCallback extends JavaCallback {
	private MethodMatcher methodMatcher;
	private Logger log;

	public GenericJavaServerCallback() {
		// The name and the count 6 match the callback method below and its six int parameters.
		super ("genericJavaServerInvocation", 6);
		methodMatcher = new MethodMatcher();
		log = DotNetBridge.getInstance().getLogger();
	}
	
	@SuppressWarnings("unused")
	public int genericJavaServerInvocation(int classNameBytesPtr, int classNameBytesCount, int methodNameBytesPtr, int methodNameBytesCount, int parameterBytesPtr, int parameterBytesCount) {
		String className = null;
		ExternalObject classNameValue = new ExternalObject(classNameBytesPtr);
		byte[] classNameBytes = classNameValue.valueAsByteArray(classNameBytesCount);
		try {
			className = new String(classNameBytes, "utf-8");
		} catch (UnsupportedEncodingException exc) {
			throw new DotNetBridgeException("Generic Java Callback failed with invocation exception: " + exc.getMessage());
		}

		String methodName = null;
		ExternalObject methodNameValue = new ExternalObject(methodNameBytesPtr);
		byte[] methodNameBytes = methodNameValue.valueAsByteArray(methodNameBytesCount);
		try {
			methodName = new String(methodNameBytes, "utf-8");
		} catch (UnsupportedEncodingException exc) {
			throw new DotNetBridgeException("Generic Java Callback failed with invocation exception: " + exc.getMessage());
		}

		// A count of 0 decodes to an empty name, which is rejected here before the arguments are
		// deserialized.
		if (className == null || className.equals(""))
			throw new DotNetBridgeException("Generic Java Callback, class name can not be null or empty");
		if (methodName == null || methodName.equals(""))
			throw new DotNetBridgeException("Generic Java Callback, method name can not be null or empty");

		ExternalObject messageValue = new ExternalObject(parameterBytesPtr);
		byte[] messageBytes = messageValue.valueAsByteArray(parameterBytesCount);
		// The argument bytes must deserialize to an Object array, otherwise this cast throws.
		Object[] parameters = (Object[])SerializationUtils.getObject(messageBytes);
		
		if (Log.isDebug())
		{
			StringBuilder sb = new StringBuilder("Generic Java Callback, class name: ");
			sb.append(className);
			sb.append(", method name: ");
			sb.append(methodName + ", parameters: (");
			for (int i=0; i<parameters.length; i++)
			{
				if (i!=0) sb.append(", ");
				sb.append(parameters[i]);
				
			}
			sb.append(")");
			log.debug(sb.toString());
		}
		
		invokeJava(className, methodName, parameters);
		
		return 0;
	}

	/**
	 * The arguments are copied into a list because the matcher selects the method against a list.
	 */
	private void invokeJava(String className, String methodName, Object[] parameters) {
		List<Object> parameterList = new ArrayList<Object>();
		for (Object o : parameters)
			parameterList.add(o);
		
		Class clazz = ClassUtil.createClass(className);
		if (clazz == null)
			throw new DotNetBridgeException("Generic Java Callback failed, can not create class: " + className);
		
		// A new instance is created on every call, so no instance state carries over between
		// invocations.
		Object instance = ClassUtil.createDefaultInstance(clazz, null, true);
		if (instance == null)
			throw new DotNetBridgeException("Generic Java Callback failed, can not create instance for class: " + className);
		
		Method method = methodMatcher.getMethod(clazz, methodName, parameterList);
		if (method == null)
			throw new DotNetBridgeException("Generic Java Callback failed, method not found: " + className + "." + methodName + "()");
		
		try {
			// The arguments come from the list as it stands after matching, not from the original
			// array.
			method.invoke(instance, parameterList.toArray());
		} catch (IllegalArgumentException exc) {
			throw new DotNetBridgeException("Generic Java Callback failed with invocation exception: " + exc.getMessage());
		} catch (IllegalAccessException exc) {
			throw new DotNetBridgeException("Generic Java Callback failed with invocation exception: " + exc.getMessage());
		} catch (InvocationTargetException exc) {
			throw new DotNetBridgeException("Generic Java Callback failed with invocation exception: " + exc.getMessage());
		}
	}
}
