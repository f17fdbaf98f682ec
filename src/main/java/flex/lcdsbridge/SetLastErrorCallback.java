/*
 * Native callback that decodes byteCount UTF-8 bytes at errorPtr and records them as the bridge's
 * last error; a zero pointer is ignored.
 */
package flex.lcdsbridge;

import com.neva.ExternalObject;

import java.io.UnsupportedEncodingException;

public class SetLastErrorCallback extends JavaCallback
{
	public SetLastErrorCallback ()
	{
		super ("setLastError", 2); 	
	}

	public int setLastError (int errorPtr, int byteCount)
	{   
		if (errorPtr != 0)
		{
			ExternalObject errorValue = new ExternalObject(errorPtr);
			byte[] errorBytes = errorValue.valueAsByteArray(byteCount);
	        String error = null;
	        try 
	        {
				error = new String(errorBytes, "utf-8");
				DotNetBridge.getInstance().setLastError(error);
			} 
	        catch (UnsupportedEncodingException e) 
	        {
				// A missing charset only prints a trace; the callback still returns 0.
				e.printStackTrace();
			}
		}
		
		return 0;
 	}
}
