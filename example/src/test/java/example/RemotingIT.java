package example;

import static org.junit.Assert.assertEquals;

import flex.messaging.messages.ErrorMessage;
import java.util.Map;
import org.junit.ClassRule;
import org.junit.Test;

public class RemotingIT
{
    @ClassRule
    public static final ExampleServer server = new ExampleServer();

    @Test
    public void callsRunTheDotNetMethods() throws Exception
    {
        assertEquals("Hello, Flex!", server.call("hello.Greet", "Flex"));
        assertEquals(5.0, server.call("hello.Add", 2, 3));
        assertEquals("Hello, you!", server.call("greeter.Greet", "you"));
        assertEquals("v4.0.30319", server.call("hello.RuntimeVersion"));
    }

    @Test
    public void aDotNetExceptionIsAFaultWithItsMessage() throws Exception
    {
        Map<?, ?> fault = server.fault("hello.Divide", 7, 0);
        assertEquals("Server.Processing", fault.get("code"));
        assertEquals("Cannot divide 7 by zero", ((ErrorMessage)fault.get("rootCause")).faultString);
    }

    @Test
    public void anUnknownMethodIsAFault() throws Exception
    {
        Map<?, ?> fault = server.fault("hello.Multiply", 7, 3);
        assertEquals("Server.Processing", fault.get("code"));
        assertEquals("Method 'Multiply' not found on type 'Samples.HelloService'",
                ((ErrorMessage)fault.get("rootCause")).faultString);
    }

    @Test
    public void methodFiltersRefuseWhatTheyLeaveOut() throws Exception
    {
        Map<?, ?> excluded = server.fault("hello.AdminReport");
        assertEquals("Server.Processing", excluded.get("code"));
        assertEquals("Cannot invoke method 'AdminReport'.", excluded.get("message"));
        assertEquals("Server.Processing", server.fault("greeter.Add", 2, 3).get("code"));
    }
}
