/*
 * Stand-in for Flex.LCDSBridge.Messaging.MSMQAdapter, the .NET messaging adapter of the bridge's own
 * assembly (DSBridge.dll) that sends messages through an MSMQ queue. An in-memory queue, shared by the
 * instances like a queue of the MSMQ server, stands in for the MSMQ server, which cannot run here.
 * Its settings are the destination's 'msmq' properties: 'queue-name' (default: the destination id).
 */
package Flex.LCDSBridge.Messaging;

import dotnet.DSBridge;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class MSMQAdapter
{
    private static final Map<String, BlockingQueue<Object>> queues = new ConcurrentHashMap<>();

    private int javaAdapter;
    private BlockingQueue<Object> queue;
    private Thread receiver;

    public void SetJavaAdapterInstance(int javaAdapter)
    {
        this.javaAdapter = javaAdapter;
    }

    public void Initialize(String adapterId, String destinationId, Map<String, Object> properties)
    {
        Map<?, ?> msmq = (Map<?, ?>)properties.get("msmq");
        Object queueName = msmq.get("queue-name");
        queue = queues.computeIfAbsent(queueName == null ? destinationId : (String)queueName, name -> new LinkedBlockingQueue<>());
    }

    /** Starts the receiver, which pushes each message taken off the queue to the destination's subscribers. */
    public void Start()
    {
        receiver = new Thread(() -> {
            try
            {
                while (true)
                    DSBridge.PushMessageToClients(javaAdapter, null, queue.take(), true, true);
            }
            catch (InterruptedException e)
            {
                // stopped
            }
        }, "MSMQ receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    public void Stop()
    {
        receiver.interrupt();
    }

    /** Sends a published message to the queue. */
    public void Invoke(Object message)
    {
        queue.add(message);
    }

    public boolean HandlesSubscriptions()
    {
        return false;
    }

    public Object Manage(Object command)
    {
        return null;
    }

    public boolean AllowSend(Object subtopic)
    {
        return true;
    }

    public boolean AllowSubscribe(Object subtopic)
    {
        return true;
    }
}
