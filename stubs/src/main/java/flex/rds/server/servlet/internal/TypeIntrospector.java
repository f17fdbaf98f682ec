/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.TypeIntrospector, which is not served anywhere:
 * what RDS asks of a server-side type.
 */
package flex.rds.server.servlet.internal;

import java.util.Map;

public interface TypeIntrospector
{
    Map<String, TypeInfo> introspectProperties(String className);

    Map<String, FunctionInfo> introspectMethods(String className);

    TypeInfo getComponentType(String className);

    TypeInfo[] getGenericTypeParameters(String className);

    TypeInfo getTypeInfo(String className);

    boolean isAbstract(String className);

    boolean isArray(String className);

    boolean isInterface(String className);

    boolean shouldIntrospect(String className);
}
