package example;

import static org.junit.Assert.assertEquals;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.messages.ErrorMessage;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
        // Numbers come back as doubles: 2 + 3 gives 5.0.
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
    public void aDotNetExceptionFailsOnlyTheCallThatRaisedIt() throws Exception
    {
        // Two threads, each on its own connection, make 500 calls at once. Every Divide must fail
        // and no Greet may fail, so a fault never spills into another call.
        ExecutorService clients = Executors.newFixedThreadPool(2);
        try
        {
            Future<Integer> divideFaults = clients.submit(() -> faults(500, "hello.Divide", 7, 0));
            Future<Integer> greetFaults = clients.submit(() -> faults(500, "hello.Greet", "Flex"));
            assertEquals(500, (int)divideFaults.get());
            assertEquals(0, (int)greetFaults.get());
        }
        finally
        {
            clients.shutdown();
        }
    }

    /** How many of so many calls on one connection fail. */
    private static int faults(int calls, String command, Object... args) throws Exception
    {
        // One connection for all calls; a fault does not end the loop.
        AMFConnection connection = server.connect();
        int faults = 0;
        for (int i = 0; i < calls; i++)
        {
            try
            {
                connection.call(command, args);
            }
            catch (ServerStatusException e)
            {
                faults++;
            }
        }
        connection.close();
        return faults;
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
        // AdminReport is left out by the destination's method filter. The refusal is in "message",
        // with the same code as other faults.
        Map<?, ?> excluded = server.fault("hello.AdminReport");
        assertEquals("Server.Processing", excluded.get("code"));
        assertEquals("Cannot invoke method 'AdminReport'.", excluded.get("message"));
        // Add works on hello, as shown above, but greeter's filter leaves it out.
        assertEquals("Server.Processing", server.fault("greeter.Add", 2, 3).get("code"));
    }
}
