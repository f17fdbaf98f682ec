/*
 * Native callback that pushes a serialized message through a pooled DotNetMessagingAdapter,
 * optionally limited to client ids decoded from serialized bytes.
 */
package flex.lcdsbridge;

import com.neva.ExternalObject;

import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.messages.Message;
import flex.messaging.services.messaging.adapters.DotNetMessagingAdapter;

import java.util.HashSet;
import java.util.Set;

public class PushMessageToClientsCallback extends JavaCallback
{
	public PushMessageToClientsCallback ()
	{
		super("pushMessage", 7);
	}

	
	public int pushMessage(int javaAdapterPtr, int receiverBytesPtr, int receiverByteCount, int messageBytesPtr, int messageByteCount, int sendToAllSubscribers, int evalSelector) {
		ExternalObjectPool objPool = DotNetBridge.getInstance().getObjectPool();
		// javaAdapterPtr is a pool id, not an address; an id missing from the pool throws before
		// anything is decoded.
		DotNetMessagingAdapter adapter = (DotNetMessagingAdapter)objPool.lookup(javaAdapterPtr); 
		Set<String> clientIDs = null;
		// With no receiver bytes, clientIDs stays null and is passed to the adapter as is; the two
		// int flags become booleans, nonzero meaning true.
		if (receiverBytesPtr != 0 && receiverByteCount > 0) {
			ExternalObject receiverValue = new ExternalObject(receiverBytesPtr);
			byte[] receiverBytes = receiverValue.valueAsByteArray(receiverByteCount);
			Object clientIDArray= SerializationUtils.getObject(receiverBytes);
			clientIDs = convertToClientIDSet(clientIDArray);
		}

		ExternalObject messageValue = new ExternalObject(messageBytesPtr);
		byte[] messageBytes = messageValue.valueAsByteArray(messageByteCount);
		Message msg = (Message)SerializationUtils.getObject(messageBytes);

		adapter.pushMessageToClients(clientIDs, msg, sendToAllSubscribers != 0, evalSelector != 0);
		return 0;
	}


	/**
	 * Expects an Object array of Strings; duplicate ids collapse in the set, and an element that
	 * is not a String fails the cast.
	 */
	private Set<String> convertToClientIDSet(Object clientIDArray) {
		if (clientIDArray == null)
			return null;

		Object[] idArray = (Object[]) clientIDArray;
		HashSet<String> clientIDs = new HashSet<String>();
		for (Object id : idArray)
		{
			clientIDs.add((String)id);
		}
		return clientIDs;
	}
}
