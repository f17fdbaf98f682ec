package example;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import java.io.File;
import java.nio.file.Files;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import flex.messaging.validators.ClassDeserializationValidator;

/** The built example war in Jetty on a free localhost port, and AMF clients of it. */
public class ExampleServer
{
    private final Server server = new Server();
    private final String url;

    /** Serves the example as built. */
    public ExampleServer() throws Exception
    {
        this(null);
    }

    /** Serves the example with its own services, on an AMF channel 'my-amf', and system settings. */
    public ExampleServer(String servicesAndSystem) throws Exception
    {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(System.getProperty("example.war"), "/");
        context.setThrowUnavailableOnStartupException(true);
        if (servicesAndSystem != null)
            context.addOverrideDescriptor(override(servicesAndSystem));
        server.setHandler(context);
        try
        {
            server.start();
        }
        catch (Exception e)
        {
            server.stop();
            throw e;
        }
        url = "http://localhost:" + connector.getLocalPort() + "/messagebroker/amf";
    }

    private static String override(String servicesAndSystem) throws Exception
    {
        File config = File.createTempFile("services-config", ".xml");
        Files.writeString(config.toPath(), "<services-config>" + servicesAndSystem
                + "<channels><channel-definition id='my-amf' class='mx.messaging.channels.AMFChannel'>"
                + "<endpoint url='http://{server.name}:{server.port}/{context.root}/messagebroker/amf'"
                + " class='flex.messaging.endpoints.AMFEndpoint'/></channel-definition></channels></services-config>");
        File web = File.createTempFile("override-web", ".xml");
        Files.writeString(web.toPath(), "<web-app xmlns='http://xmlns.jcp.org/xml/ns/javaee' version='3.1'><servlet>"
                + "<servlet-name>MessageBrokerServlet</servlet-name><init-param><param-name>services.configuration.file"
                + "</param-name><param-value>" + config.getAbsolutePath() + "</param-value></init-param></servlet></web-app>");
        return web.getAbsolutePath();
    }

    /** A client of the example, which may receive the sample types. */
    public AMFConnection connect() throws Exception
    {
        ((ClassDeserializationValidator)SerializationContext.getSerializationContext().getDeserializationValidator())
                .addAllowClassPattern("Samples\\..*");
        AMFConnection connection = new AMFConnection();
        connection.connect(url);
        return connection;
    }

    /** One call on a new connection. */
    public Object call(String command, Object... args) throws Exception
    {
        AMFConnection connection = connect();
        try
        {
            return connection.call(command, args);
        }
        finally
        {
            connection.close();
        }
    }

    /** The fault of a call that fails: a map of message, code, details and rootCause. */
    public java.util.Map<?, ?> fault(String command, Object... args) throws Exception
    {
        try
        {
            throw new AssertionError("no fault but " + call(command, args));
        }
        catch (ServerStatusException e)
        {
            return (java.util.Map<?, ?>)e.getData();
        }
    }

    public void stop() throws Exception
    {
        server.stop();
    }
}
