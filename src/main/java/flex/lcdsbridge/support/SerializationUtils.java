/*
 * Converts objects to and from AMF3 byte arrays with the Flex serialization classes. Each call
 * uses a fresh SerializationContext and an in-memory stream. Any exception, including one from
 * malformed or truncated bytes, is rethrown wrapped in a DotNetBridgeException.
 */
package flex.lcdsbridge.support;

import flex.lcdsbridge.DotNetBridgeException;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf3Input;
import flex.messaging.io.amf.Amf3Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SerializationUtils
{
    public static Object getObject( byte [] objBytes )
    {
        try
        {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(objBytes);
            SerializationContext context = new SerializationContext();
            // With type instantiation off, the reader does not create the Java classes named in
            // the incoming bytes.
            context.instantiateTypes = false;
            Amf3Input input = new Amf3Input(context);
            input.setInputStream(inputStream);
            return input.readObject();
        }
        catch( Exception err )
        {
            throw new DotNetBridgeException( "DotNet invocation got serializaiton exception", err );
        }
    }

    public static byte [] getObjectBytes( Object obj )
    {
        try
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            SerializationContext context = new SerializationContext();
            Amf3Output output = new Amf3Output(context);
            output.setOutputStream(outputStream);
            output.writeObject( obj );
            // Closing the output flushes any buffered bytes, so the array taken next holds
            // everything written.
            output.close();
            return outputStream.toByteArray();
        }
        catch( Exception err )
        {
            throw new DotNetBridgeException( "DotNet invocation got serializaiton exception", err );
        }
    }
}
