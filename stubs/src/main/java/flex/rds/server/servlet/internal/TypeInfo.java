/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.TypeInfo, which is not served anywhere:
 * a plain bean that describes a type.
 */
package flex.rds.server.servlet.internal;

public class TypeInfo
{
}
