package Samples;

import dotnet.DSBridge;
import flex.messaging.messages.AsyncMessage;
import flex.messaging.messages.CommandMessage;

import java.util.Map;

/**
 * A sample .NET messaging adapter, as a user would write it in C# and build into bin/Samples.dll; the
 * stand-in .NET host runs it as the Java class of the same name. The messaging destination 'chat' makes
 * one instance. Each published message is pushed back through the bridge: to the client ids that its
 * 'recipients' header names, else to every subscriber. The subtopic 'admin' is refused.
 */
public class ChatAdapter
{
    private static final String REFUSED_SUBTOPIC = "admin";

    private int javaAdapter;

    public void SetJavaAdapterInstance(int javaAdapter)
    {
        this.javaAdapter = javaAdapter;
    }

    public void Initialize(String adapterId, String destinationId, Map<String, Object> properties)
    {
        DSBridge.Log(DSBridge.LOG_INFO, "ChatAdapter initialized by " + adapterId + " for " + destinationId);
    }

    public void Start()
    {
    }

    public void Stop()
    {
    }

    public void Invoke(AsyncMessage message)
    {
        Object[] recipients = (Object[])message.getHeader("recipients");
        DSBridge.PushMessageToClients(javaAdapter, recipients, message, recipients == null, true);
    }

    /** Subscriptions are seen here, and kept by the server. */
    public boolean HandlesSubscriptions()
    {
        return true;
    }

    public Object Manage(CommandMessage command)
    {
        DSBridge.Log(DSBridge.LOG_DEBUG, "Client " + command.getClientId() + ": operation " + command.getOperation());
        return null;
    }

    public boolean AllowSend(Map<String, Object> subtopic)
    {
        return !REFUSED_SUBTOPIC.equals(subtopic.get("value"));
    }

    public boolean AllowSubscribe(Map<String, Object> subtopic)
    {
        return !REFUSED_SUBTOPIC.equals(subtopic.get("value"));
    }
}
