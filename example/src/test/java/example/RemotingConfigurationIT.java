package example;

import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;

public class RemotingConfigurationIT
{
    /**
     * hello has both properties; no-dll and no-source each leave one out, so each missing property
     * gets its own message.
     */
    private static final String HELLO = "<source>Samples.HelloService</source><assembly-dll>bin/Samples.dll</assembly-dll>";

    /**
     * This services config replaces the war's, so only hello, no-dll and no-source exist here.
     */
    @ClassRule
    public static final ExampleServer server = new ExampleServer(
            "<services><service id='remoting-service' class='flex.messaging.services.RemotingService'>"
            + "<adapters><adapter-definition id='dotnet' default='true'"
            + " class='flex.messaging.services.remoting.adapters.DotNetAdapter'/></adapters>"
            + "<default-channels><channel ref='my-amf'/></default-channels>"
            + "<destination id='hello'><properties>" + HELLO + "</properties></destination>"
            + "<destination id='no-dll'><properties><source>Samples.HelloService</source></properties></destination>"
            + "<destination id='no-source'><properties><assembly-dll>bin/Samples.dll</assembly-dll></properties>"
            + "</destination></service></services>"
            + "<system><dotnet-framework-version>v2.0.50727</dotnet-framework-version></system>");

    @Test
    public void theConfiguredFrameworkVersionRunsTheDotNetCode() throws Exception
    {
        // This is the configured version, not the "v4.0.30319" that RemotingIT gets without the
        // setting.
        assertEquals("v2.0.50727", server.call("hello.RuntimeVersion"));
    }

    @Test
    public void aDestinationWithoutAssemblyOrSourceFails() throws Exception
    {
        // These messages are in the fault's "message", not in a root cause.
        assertEquals("The 'assembly-dll' property that names the .NET assembly of the destination is not specified.",
                server.fault("no-dll.Greet", "you").get("message"));
        assertEquals("The 'source' property that names the .NET class of the destination is not specified.",
                server.fault("no-source.Greet", "you").get("message"));
    }
}
