package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import flex.messaging.messages.ErrorMessage;
import flex.rds.server.servlet.internal.FunctionInfo;
import flex.rds.server.servlet.internal.TypeInfo;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.ClassRule;
import org.junit.Test;

public class BridgeIT
{
    @ClassRule
    public static final ExampleServer server = new ExampleServer();

    /**
     * Calls the bridge-tools introspect command for a type name as seen from a destination; the
     * reply is a map with keys such as typeInfo, properties and methods.
     */
    private static Map<?, ?> introspect(String destination, String type) throws Exception
    {
        return (Map<?, ?>)server.call("bridge-tools.introspect", destination, type);
    }

    private static String name(Object typeInfo)
    {
        return ((TypeInfo)typeInfo).getName();
    }

    @Test
    public void introspectionDescribesTheSampleTypes() throws Exception
    {
        Map<?, ?> product = introspect("products", "Samples.Product");
        assertEquals("Samples.Product", name(product.get("typeInfo")));
        Map<?, ?> properties = (Map<?, ?>)product.get("properties");
        // The key set must match exactly, so any property added to or removed from Samples.Product
        // fails here.
        assertEquals(Set.of("category", "id", "name", "price", "tags"), properties.keySet());
        assertEquals("double", name(properties.get("price")));
        // The order is abstract, array, interface, shouldIntrospect.
        assertEquals(List.of(false, false, false, true), List.of(product.get("abstract"), product.get("array"),
                product.get("interface"), product.get("shouldIntrospect")));

        FunctionInfo greet = (FunctionInfo)((Map<?, ?>)introspect("hello", "Samples.HelloService").get("methods")).get("Greet");
        assertEquals("java.lang.String", greet.getReturnType().getName());
        assertEquals("java.lang.String", greet.getParameterTypes().get(0).getName());

        // "[LSamples.Product;" is the JVM binary name of an array of Samples.Product; arrays are
        // not to be introspected.
        Map<?, ?> products = introspect("hello", "[LSamples.Product;");
        assertEquals("Samples.Product", name(products.get("componentType")));
        assertEquals(List.of(true, false), List.of(products.get("array"), products.get("shouldIntrospect")));
        Map<?, ?> map = introspect("products", "java.util.Map");
        // The type variables of java.util.Map are named K and V, in that order.
        assertEquals(List.of("K", "V"), List.of(name(((List<?>)map.get("genericTypeParameters")).get(0)),
                name(((List<?>)map.get("genericTypeParameters")).get(1))));
        assertEquals(List.of(true, true), List.of(map.get("abstract"), map.get("interface")));
    }

    @Test
    public void dotNetCallsJavaAndLogsAtEachLevel() throws Exception
    {
        // System.out is swapped for a buffer so the bridge's log lines can be searched. It is
        // restored in finally even if the call fails, so later tests do not print into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try
        {
            server.call("hello.SignGuestbook", "Ada");
        }
        finally
        {
            System.setOut(out);
        }
        // Read on a new connection, so the guest must have been kept on the server.
        assertTrue(((List<?>)server.call("bridge-tools.guests")).contains("Ada"));
        for (String level : List.of("DEBUG", "INFO", "WARN", "ERROR"))
            assertTrue(log.toString().contains("[" + level + "] [LCDSDotNetBridge] Ada signed the guest book"));
    }

    @Test
    public void javaCallsDotNet() throws Exception
    {
        assertEquals("Hello, Java!", server.call("bridge-tools.greetFromJava", "Java"));
    }

    @Test
    public void anUnknownTypeIsAnErrorWithTheDotNetMessage() throws Exception
    {
        Map<?, ?> fault = server.fault("bridge-tools.introspect", "hello", "Samples.Missing");
        // The root cause carries the .NET exception's message unchanged.
        assertEquals("Could not load type 'Samples.Missing'", ((ErrorMessage)fault.get("rootCause")).faultString);
    }
}
