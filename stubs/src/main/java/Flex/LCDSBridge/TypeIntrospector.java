/*
 * Stand-in for Flex.LCDSBridge.TypeIntrospector, the .NET type introspector of the bridge's own assembly
 * (DSBridge.dll), which answers RDS's questions about a .NET type by reflection. Here a .NET type is the
 * Java class of that name: its properties are its bean properties, its methods its public methods, and a
 * generic type's parameters its type variables.
 */
package Flex.LCDSBridge;

import flex.rds.server.servlet.internal.FunctionInfo;
import flex.rds.server.servlet.internal.TypeInfo;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TypeIntrospector
{
    public Map<String, TypeInfo> IntrospectProperties(String className) throws ClassNotFoundException, IntrospectionException
    {
        Map<String, TypeInfo> properties = new TreeMap<>();
        Class<?> type = type(className);
        for (PropertyDescriptor property : Introspector.getBeanInfo(type, type.isInterface() ? null : Object.class).getPropertyDescriptors())
            properties.put(property.getName(), info(property.getPropertyType().getName()));
        return properties;
    }

    public Map<String, FunctionInfo> IntrospectMethods(String className) throws ClassNotFoundException
    {
        Map<String, FunctionInfo> methods = new TreeMap<>();
        for (Method method : type(className).getMethods())
        {
            if (method.getDeclaringClass() == Object.class)
                continue;
            FunctionInfo function = new FunctionInfo();
            function.setName(method.getName());
            function.setReturnType(info(method.getReturnType().getName()));
            List<TypeInfo> parameterTypes = new ArrayList<>();
            for (Class<?> parameterType : method.getParameterTypes())
                parameterTypes.add(info(parameterType.getName()));
            function.setParameterTypes(parameterTypes);
            methods.put(method.getName(), function);
        }
        return methods;
    }

    /** The element type of an array type, or null. */
    public TypeInfo GetComponentType(String className) throws ClassNotFoundException
    {
        Class<?> componentType = type(className).getComponentType();
        return componentType == null ? null : info(componentType.getName());
    }

    public TypeInfo[] GetGenericTypeParameters(String className) throws ClassNotFoundException
    {
        return List.of(type(className).getTypeParameters()).stream().map(parameter -> info(parameter.getName())).toArray(TypeInfo[]::new);
    }

    public TypeInfo GetTypeInfo(String className) throws ClassNotFoundException
    {
        return info(type(className).getName());
    }

    public boolean IsAbstract(String className) throws ClassNotFoundException
    {
        return Modifier.isAbstract(type(className).getModifiers());
    }

    public boolean IsArray(String className) throws ClassNotFoundException
    {
        return type(className).isArray();
    }

    public boolean IsInterface(String className) throws ClassNotFoundException
    {
        return type(className).isInterface();
    }

    /** Whether the type is one of the application's, to be introspected for serialization: not a primitive, array or runtime type. */
    public boolean ShouldIntrospect(String className) throws ClassNotFoundException
    {
        Class<?> type = type(className);
        return !type.isPrimitive() && !type.isArray() && !type.getName().startsWith("java.");
    }

    private static Class<?> type(String className) throws ClassNotFoundException
    {
        try
        {
            return Class.forName(className, false, TypeIntrospector.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new ClassNotFoundException("Could not load type '" + className + "'");
        }
    }

    private static TypeInfo info(String typeName)
    {
        TypeInfo info = new TypeInfo();
        info.setName(typeName);
        return info;
    }
}
