/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.TypeIntrospectorFactory, which is not served
 * anywhere: an adapter that gives RDS a TypeIntrospector for the types of its destination.
 */
package flex.rds.server.servlet.internal;

public interface TypeIntrospectorFactory
{
    TypeIntrospector getTypeIntrospector();
}
