package flex.lcdsbridge;

import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.io.amf.SerializedObject;
import flex.rds.server.servlet.internal.FunctionInfo;
import flex.rds.server.servlet.internal.TypeInfo;
import flex.rds.server.servlet.internal.TypeIntrospector;

import java.util.Map;

/**
 * This class is a proxy to the .NET type introspector class in the .NET utility
 * DLL loaded at runtime. An instance of this class delegates all the type
 * introspecting functionality to the corresponding .NET type introspector
 * instance created through the <code>DotNetBridge</code>.
 */
public class DotNetTypeIntrospector implements TypeIntrospector
{

	/**
	 * .NET class to perform the type introspection
	 */
	private static final String DOTNET_TYPEINTROSPECTOR = "Flex.LCDSBridge.TypeIntrospector";

	/**
	 * java native bridge, created to invoke the .NET methods
	 */
	private final DotNetBridge bridge;

	/**
	 * assembly dll
	 */
	private final String assemblyDll;
	/**
	 * reference of the corresponding .NET Type Introspector instance
	 */
	private final int introspectorPtr;

	// methods of the .NET Type Introspector adapter class
	/**
	 * method to introspect a .NET class/interface
	 */
	private final MethodProxy introspectPropertiesMethod;

	/**
	 * method to introspect methods of a .NET class/interface
	 */
	private final MethodProxy introspectMethodsMethod;

	/**
	 * method to get the component type of a .NET array type
	 */
	private final MethodProxy getComponentTypeMethod;

	/**
	 * method to get the component types of a generic class/interface
	 */
	private final MethodProxy getGenericTypeParametersMethod;

	/**
	 * method to get type info of a specific type like Date
	 */
	private final MethodProxy getTypeInfoMethod;

	/**
	 * method to check if a .NET class or interface is abstract
	 */
	private final MethodProxy isAbstractMethod;

	/**
	 * method to check if a .NET type is an array
	 */
	private final MethodProxy isArrayMethod;

	/**
	 * method to check if a .NET type is an interface
	 */
	private final MethodProxy isInterfaceMethod;

	/**
	 * method to check if a .NET class should be introspected for the purpose of
	 * serialization
	 */
	private final MethodProxy shouldIntrospectMethod;

	/**
	 * Creates the .NET type introspector instance and looks up its methods.
	 */
	public DotNetTypeIntrospector()
	{
		// The bridge is shared. This class owns only the .NET instance handle created below. The
		// same null assembly value goes to instance creation and to every method lookup, so all of
		// them name one class the same way.
		this.bridge = DotNetBridge.getInstance();
		this.assemblyDll = null;
		// introspectorPtr is the handle of the single .NET introspector that every method below is
		// invoked on. All nine lookups run once here, so each call reuses its proxy. The method
		// name strings must match the .NET method names exactly.
		this.introspectorPtr = bridge.createInstance(DOTNET_TYPEINTROSPECTOR, assemblyDll);

		// methods of the .NET Type Introspector adapter class
		this.introspectPropertiesMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "IntrospectProperties", assemblyDll);
		this.introspectMethodsMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "IntrospectMethods", assemblyDll);
		this.getComponentTypeMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "GetComponentType", assemblyDll);
		this.getGenericTypeParametersMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "GetGenericTypeParameters", assemblyDll);
		this.getTypeInfoMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "GetTypeInfo", assemblyDll);
		this.isAbstractMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "IsAbstract", assemblyDll);
		this.isArrayMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "IsArray", assemblyDll);
		this.isInterfaceMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "IsInterface", assemblyDll);
		this.shouldIntrospectMethod = bridge.getMethod(DOTNET_TYPEINTROSPECTOR, "ShouldIntrospect", assemblyDll);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * flex.rds.server.servlet.internal.TypeIntrospector#introspectProperties(String)
	 */
	@SuppressWarnings("unchecked")
	public Map<String, TypeInfo> introspectProperties(String className)
	{
		// A null reply from the bridge is returned as null, not as an empty map. The cast checks
		// only that the payload is a Map. Entries of another type fail later, when they are read.
		SerializedObject obj = introspectPropertiesMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return obj == null ? null : (Map<String, TypeInfo>)SerializationUtils.getObject(obj.getObjectBytes());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * flex.rds.server.servlet.internal.TypeIntrospector#introspectMethods(String)
	 */
	@SuppressWarnings("unchecked")
	public Map<String, FunctionInfo> introspectMethods(String className)
	{
		SerializedObject obj = introspectMethodsMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return obj == null ? null : (Map<String, FunctionInfo>)SerializationUtils.getObject(obj.getObjectBytes());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * flex.rds.server.servlet.internal.TypeIntrospector#getComponentType(String)
	 */
	public TypeInfo getComponentType(String className)
	{
		SerializedObject obj = getComponentTypeMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return obj == null ? null : (TypeInfo)SerializationUtils.getObject(obj.getObjectBytes());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * flex.rds.server.servlet.internal.TypeIntrospector#getGenericTypeParameters(String)
	 */
	public TypeInfo[] getGenericTypeParameters(String className)
	{
		SerializedObject obj = getGenericTypeParametersMethod.invokeMethod(introspectorPtr, new Object[] { className });
		// The payload is deserialized as Object[] and copied into a new TypeInfo[]. An element
		// that is not a TypeInfo raises ArrayStoreException. A payload that is not an object array
		// raises ClassCastException.
		return obj == null ? null : java.util.Arrays.asList((Object[])SerializationUtils.getObject(obj.getObjectBytes())).toArray(new TypeInfo[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see flex.rds.server.servlet.internal.TypeIntrospector#getTypeInfo(String)
	 */
	public TypeInfo getTypeInfo(String className)
	{
		SerializedObject obj = getTypeInfoMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return obj == null ? null : (TypeInfo)SerializationUtils.getObject(obj.getObjectBytes());
	}

	/**
	 * Unlike the lookups above, the boolean checks do not test for a null reply. A null
	 * SerializedObject raises NullPointerException, and so does a null deserialized value when it
	 * is unboxed. The same holds for isArray, isInterface and shouldIntrospect.
	 */
	public boolean isAbstract(String className)
	{
		SerializedObject obj = isAbstractMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return (Boolean)SerializationUtils.getObject(obj.getObjectBytes());
	}

	public boolean isArray(String className)
	{
		SerializedObject obj = isArrayMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return (Boolean)SerializationUtils.getObject(obj.getObjectBytes());
	}

	public boolean isInterface(String className)
	{
		SerializedObject obj = isInterfaceMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return (Boolean)SerializationUtils.getObject(obj.getObjectBytes());
	}

	public boolean shouldIntrospect(String className)
	{
		SerializedObject obj = shouldIntrospectMethod.invokeMethod(introspectorPtr, new Object[] { className });
		return (Boolean)SerializationUtils.getObject(obj.getObjectBytes());
	}
}
