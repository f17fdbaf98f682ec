/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.FunctionInfo, which is not served anywhere:
 * a plain bean that describes a method.
 */
package flex.rds.server.servlet.internal;

public class FunctionInfo
{
}
