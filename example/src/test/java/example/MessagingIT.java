package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import flex.messaging.io.ClassAliasRegistry;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.messages.AcknowledgeMessageExt;
import flex.messaging.messages.AsyncMessage;
import flex.messaging.messages.AsyncMessageExt;
import flex.messaging.messages.CommandMessageExt;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.Message;
import flex.messaging.util.UUIDUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class MessagingIT
{
    @ClassRule
    public static final ExampleServer server = new ExampleServer();

    /** The replies of the polling channel, which includes read-only properties, hold BlazeDS's small messages. */
    @BeforeClass
    public static void registerSmallMessages()
    {
        ClassAliasRegistry aliases = ClassAliasRegistry.getRegistry();
        // The aliases map the small messages of the replies to these classes, so the client can
        // read them. They are registered once, before any Client is made.
        aliases.registerAlias(AcknowledgeMessageExt.CLASS_ALIAS, AcknowledgeMessageExt.class.getName());
        aliases.registerAlias(AsyncMessageExt.CLASS_ALIAS, AsyncMessageExt.class.getName());
        aliases.registerAlias(CommandMessageExt.CLASS_ALIAS, CommandMessageExt.class.getName());
    }

    /** A Flex client on the polling channel, as Consumers and Producers use it. */
    static class Client
    {
        private final AMFConnection connection;
        /**
         * "nil" is sent until a reply carries the id the server assigned. The ping in the
         * constructor gets that id before any other message is sent.
         */
        private Object flexClientId = "nil";

        Client() throws Exception
        {
            connection = server.connect("/messagebroker/amfpolling");
            send(new CommandMessage(CommandMessage.CLIENT_PING_OPERATION));
        }

        Message send(Message message) throws Exception
        {
            message.setMessageId(UUIDUtils.createUUID());
            message.setHeader(Message.FLEX_CLIENT_ID_HEADER, flexClientId);
            Message reply = (Message)connection.call("null", message);
            // A reply without the header keeps the id already held.
            if (reply.getHeader(Message.FLEX_CLIENT_ID_HEADER) != null)
                flexClientId = reply.getHeader(Message.FLEX_CLIENT_ID_HEADER);
            return reply;
        }

        void subscribe(String destination, String consumerId, String subtopic) throws Exception
        {
            CommandMessage subscribe = new CommandMessage(CommandMessage.SUBSCRIBE_OPERATION);
            subscribe.setDestination(destination);
            // The client id is the consumer id, which the recipients of publish refer to.
            subscribe.setClientId(consumerId);
            subscribe.setHeader(AsyncMessage.SUBTOPIC_HEADER_NAME, subtopic);
            send(subscribe);
        }

        void publish(String destination, String subtopic, Object body, String... recipients) throws Exception
        {
            AsyncMessage message = new AsyncMessage();
            message.setDestination(destination);
            message.setBody(body);
            message.setHeader(AsyncMessage.SUBTOPIC_HEADER_NAME, subtopic);
            // The header is set only when recipients are given, so a message without any goes to
            // every subscriber of the subtopic.
            if (recipients.length > 0)
                message.setHeader("recipients", recipients);
            send(message);
        }

        /** The bodies of the messages received, polling until there are some or a few seconds passed. */
        List<Object> receive() throws Exception
        {
            List<Object> bodies = new ArrayList<>();
            // At most 50 polls with 100 ms after each empty one, so about 5 seconds. It returns
            // only the bodies of the first poll that gives a list.
            for (int i = 0; i < 50 && bodies.isEmpty(); i++)
            {
                Object messages = send(new CommandMessage(CommandMessage.POLL_OPERATION)).getBody();
                // An empty poll's body is not a List.
                if (messages instanceof List)
                    for (Object message : (List<?>)messages)
                        bodies.add(((Message)message).getBody());
                else
                    Thread.sleep(100);
            }
            return bodies;
        }
    }

    @Test
    public void chatMessagesGoThroughTheDotNetAdapterToSubscribers() throws Exception
    {
        Client alice = new Client(), bob = new Client(), carol = new Client();
        alice.subscribe("chat", "alice", "news");
        bob.subscribe("chat", "bob", "news");
        // Carol publishes without subscribing.
        carol.publish("chat", "news", "hello all");
        assertEquals(List.of("hello all"), alice.receive());
        assertEquals(List.of("hello all"), bob.receive());
        carol.publish("chat", "news", "hello bob", "bob");
        assertEquals(List.of("hello bob"), bob.receive());
        // Alice's next batch holds only "hello alice", so "hello bob" never reached her.
        carol.publish("chat", "news", "hello alice", "alice");
        assertEquals(List.of("hello alice"), alice.receive());
    }

    @Test
    public void queueMessagesGoThroughTheQueueToSubscribers() throws Exception
    {
        Client dave = new Client(), erin = new Client();
        dave.subscribe("queue", "dave", null);
        erin.publish("queue", null, "queued");
        assertEquals(List.of("queued"), dave.receive());
    }

    @Test
    public void theDotNetAdapterRefusesASubtopic() throws Exception
    {
        Client frank = new Client();
        // The subtopic "admin" is refused for both subscribing and publishing.
        assertThrows(ServerStatusException.class, () -> frank.subscribe("chat", "frank", "admin"));
        assertThrows(ServerStatusException.class, () -> frank.publish("chat", "admin", "hi"));
    }

    @Test
    public void aQueueWithAnotherSourceOrAssemblyIsRefused() throws Exception
    {
        assertTrue(refusal("<source>Samples.ChatAdapter</source>").contains(
                "The MSMQ adapter sets its own 'source' property; the configured value 'Samples.ChatAdapter' is not allowed."));
        assertTrue(refusal("<assembly-dll>bin/Samples.dll</assembly-dll>").contains(
                "The MSMQ adapter sets its own 'assembly-dll' property; the configured value 'bin/Samples.dll' is not allowed."));
    }

    private static String refusal(String properties)
    {
        // before() is expected to throw, and it stops the Jetty server it built; after() never
        // runs for this instance.
        Exception e = assertThrows(Exception.class, () -> new ExampleServer(
                "<services><service id='message-service' class='flex.messaging.services.MessageService'><adapters>"
                + "<adapter-definition id='msmq' default='true' class='flex.messaging.services.messaging.adapters.MSMQAdapter'/>"
                + "</adapters><default-channels><channel ref='my-amf'/></default-channels><destination id='queue'>"
                + "<properties>" + properties + "</properties></destination></service></services>").before());
        // String.valueOf also copes with a null cause and gives the cause's class and message.
        return String.valueOf(e.getCause());
    }
}
