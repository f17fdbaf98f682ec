/*
 * Receives UTF-8 log messages from native code and forwards them to the bridge's logger at the
 * level chosen by the kind code.
 */
package flex.lcdsbridge;

import com.neva.ExternalObject;

import flex.messaging.log.Logger;

import java.io.UnsupportedEncodingException;

public class LogCallback extends JavaCallback
{
	// kind of log
	public static final int LOG_INFO = 0;
	public static final int LOG_DEBUG = 1;
	public static final int LOG_ERROR = 2;
	public static final int LOG_WARNING = 3;
	
	private Logger log;
	
	public LogCallback ()
	{
		// INT32 logMessage (INT32 logKind, INT32 messageBytesPtr, INT32 length)
		super ("logMessage", 3);
		this.log = DotNetBridge.getInstance().getLogger();
	}
	
	public int logMessage (int logKind, int messageBytesPtr, int byteCount)
	{
		// A zero pointer means there is no message, so nothing is logged and 0 is still returned.
		if (messageBytesPtr != 0)
		{
			ExternalObject messageValue = new ExternalObject(messageBytesPtr);
			byte[] messageBytes = messageValue.valueAsByteArray(byteCount);
			String message = null;
			try {
				// Exactly byteCount bytes are read from the pointer and decoded as UTF-8; a
				// missing charset is turned into a DotNetBridgeException.
				message = new String(messageBytes, "utf-8");
			} catch (UnsupportedEncodingException exc) {
				throw new DotNetBridgeException("DotNetBridge LogCallback exception: " + exc.getMessage());
			}
			
			if (logKind == LOG_ERROR)
			{
				log.error(message);
			}
			else if (logKind == LOG_WARNING)
			{
				log.warn(message);
			}
			else if (logKind == LOG_DEBUG)
			{
				log.debug(message);
			}
			else
			{
				// LOG_INFO and any kind code other than 1, 2 or 3 both log at info level.
				log.info(message);
			}
		}
		
		return 0;
	}
}
