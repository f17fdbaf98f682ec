package example;

import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.FlexContext;
import flex.rds.server.servlet.internal.TypeIntrospector;
import flex.rds.server.servlet.internal.TypeIntrospectorFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java side of the example, a remoting destination ('bridge-tools') of BlazeDS's JavaAdapter:
 * RDS's questions about a .NET type, a guest book that .NET code signs, and a call of .NET from Java.
 */
public class BridgeTools
{
    private static final List<String> guests = new ArrayList<>();

    /**
     * Does RDS's part: asks the adapter of a .NET destination, as a TypeIntrospectorFactory,
     * for its TypeIntrospector, and returns each of its answers for the type.
     */
    public Map<String, Object> introspect(String destinationId, String className)
    {
        TypeIntrospectorFactory adapter = (TypeIntrospectorFactory)FlexContext.getMessageBroker()
                .getRegisteredDestination(destinationId).getAdapter();
        TypeIntrospector introspector = adapter.getTypeIntrospector();
        Map<String, Object> answers = new LinkedHashMap<>();
        answers.put("typeInfo", introspector.getTypeInfo(className));
        answers.put("properties", introspector.introspectProperties(className));
        answers.put("methods", introspector.introspectMethods(className));
        answers.put("componentType", introspector.getComponentType(className));
        answers.put("genericTypeParameters", introspector.getGenericTypeParameters(className));
        answers.put("abstract", introspector.isAbstract(className));
        answers.put("array", introspector.isArray(className));
        answers.put("interface", introspector.isInterface(className));
        answers.put("shouldIntrospect", introspector.shouldIntrospect(className));
        return answers;
    }

    /** Called from .NET (Samples.HelloService.SignGuestbook). */
    public void sign(String name)
    {
        synchronized (guests)
        {
            guests.add(name);
        }
    }

    public List<String> guests()
    {
        synchronized (guests)
        {
            return new ArrayList<>(guests);
        }
    }

    /** Java calling .NET: Samples.HelloService.Greet. */
    public Object greetFromJava(String name)
    {
        return SerializationUtils.getObject(DotNetBridge.getInstance()
                .genericDotNetInvoke("Samples.HelloService", "Greet", "bin/Samples.dll", new Object[] { name }).getObjectBytes());
    }
}
