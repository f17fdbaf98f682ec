package example;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import flex.messaging.validators.ClassDeserializationValidator;
import org.junit.rules.ExternalResource;

/** A copy of the built example war in Jetty on a free localhost port, for a test class, and AMF clients of it. */
public class ExampleServer extends ExternalResource
{
    private final Server server = new Server();
    private final String servicesAndSystem;
    private String root;

    /** Serves the example as built. */
    public ExampleServer()
    {
        this(null);
    }

    /** Serves the example with its own services, on an AMF channel 'my-amf', and system settings. */
    public ExampleServer(String servicesAndSystem)
    {
        this.servicesAndSystem = servicesAndSystem;
    }

    @Override
    public void before() throws Exception
    {
        // No port is set, so the connector binds a free one; it is read back only after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // A copy of the war of its own, which Jetty extracts to a folder of its own: a JVM loads a native DLL
        // (here, of a path) for one web app only.
        Path war = Files.createTempDirectory("example").resolve("example.war");
        // The system property 'example.war' must name the built war.
        Files.copy(Path.of(System.getProperty("example.war")), war);
        WebAppContext context = new WebAppContext(war.toString(), "/");
        // A web app that fails to start makes start() throw instead of only logging, which the
        // refusal tests in MessagingIT rely on.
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
            // Stops the server after a failed start so its connector does not stay bound, then
            // rethrows.
            server.stop();
            throw e;
        }
        root = "http://localhost:" + connector.getLocalPort();
    }

    private static String override(String servicesAndSystem) throws Exception
    {
        File config = File.createTempFile("services-config", ".xml");
        // The argument is raw XML, not escaped: the caller supplies whole <services> and <system>
        // elements, which go ahead of the channel definition.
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

    /** A client of the example, which may receive the sample and RDS types. */
    public AMFConnection connect() throws Exception
    {
        return connect("/messagebroker/amf");
    }

    /** A client of an endpoint of the example, such as /messagebroker/amfpolling. */
    public AMFConnection connect(String endpoint) throws Exception
    {
        ((ClassDeserializationValidator)SerializationContext.getSerializationContext().getDeserializationValidator())
                .addAllowClassPattern("Samples\\..*|flex\\.rds\\..*");
        // Without this pattern the client's deserialization validator would refuse replies that
        // hold Samples or flex.rds classes.
        AMFConnection connection = new AMFConnection();
        connection.connect(root + endpoint);
        return connection;
    }

    /** One call on a new connection. */
    public Object call(String command, Object... args) throws Exception
    {
        // Each call gets its own connection, so no session state carries from one call to the
        // next.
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
            // The AssertionError is not a ServerStatusException, so a call that succeeds fails the
            // caller and shows its result.
            throw new AssertionError("no fault but " + call(command, args));
        }
        catch (ServerStatusException e)
        {
            return (java.util.Map<?, ?>)e.getData();
        }
    }

    /** Stops and starts a destination of the example's message broker, as BlazeDS's runtime API does. */
    public void restart(String serviceId, String destinationId) throws Exception
    {
        // The broker class is loaded through the web app's class loader, because the test's own
        // copy of the class would be a different class. That is also why it is reached by
        // reflection.
        Class<?> broker = ((WebAppContext)server.getHandler()).getClassLoader().loadClass("flex.messaging.MessageBroker");
        Object service = broker.getMethod("getService", String.class)
                .invoke(broker.getMethod("getMessageBroker", String.class).invoke(null, (Object)null), serviceId);
        Object destination = service.getClass().getMethod("getDestination", String.class).invoke(service, destinationId);
        // Stopped, then started, in that order.
        destination.getClass().getMethod("stop").invoke(destination);
        destination.getClass().getMethod("start").invoke(destination);
    }

    @Override
    public void after()
    {
        try
        {
            server.stop();
        }
        catch (Exception e)
        {
            // after() cannot throw checked exceptions, so the failure is wrapped.
            throw new IllegalStateException(e);
        }
    }
}
