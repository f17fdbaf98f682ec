/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.TypeInfo, which is not served anywhere:
 * a plain bean that describes a type by its name.
 */
package flex.rds.server.servlet.internal;

public class TypeInfo
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
