/*
 * Stand-in for RDS's flex.rds.server.servlet.internal.FunctionInfo, which is not served anywhere:
 * a plain bean that describes a method: its name, return type and parameter types.
 */
package flex.rds.server.servlet.internal;

import java.util.List;

public class FunctionInfo
{
    private String name;
    private TypeInfo returnType;
    private List<TypeInfo> parameterTypes;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public TypeInfo getReturnType()
    {
        return returnType;
    }

    public void setReturnType(TypeInfo returnType)
    {
        this.returnType = returnType;
    }

    public List<TypeInfo> getParameterTypes()
    {
        return parameterTypes;
    }

    public void setParameterTypes(List<TypeInfo> parameterTypes)
    {
        this.parameterTypes = parameterTypes;
    }
}
