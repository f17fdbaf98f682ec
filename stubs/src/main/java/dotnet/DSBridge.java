/*
 * Stand-in for DSBridge.dll, the bridge's own .NET assembly: the four functions it hands to Java
 * (GetMethod, InvokeMethod, CreateInstance, ReleaseInstance) and the static API that .NET code calls
 * to reach Java through the callbacks (push a message, log, invoke a Java method).
 * A ".NET type" is the Java class of that name, loaded by the class loader of this stand-in (the web app's).
 * Values cross as AMF3 bytes, as with the real bridge.
 */
package dotnet;

import flex.messaging.MessageException;
import flex.messaging.io.PropertyProxyRegistry;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.Amf3Input;
import flex.messaging.io.amf.Amf3Output;
import flex.messaging.util.MethodMatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DSBridge
{
    // Kinds of log message, as the Java LogCallback reads them.
    public static final int LOG_INFO = 0;
    public static final int LOG_DEBUG = 1;
    public static final int LOG_ERROR = 2;
    public static final int LOG_WARNING = 3;

    private record MethodRef(Class<?> type, String name) {}

    private static final Map<MethodRef, Integer> methods = new ConcurrentHashMap<>();
    private static int setLastError, log, consumeResult, pushMessage, javaServer;

    private DSBridge()
    {
    }

    static void Initialize(int setLastError, int log, int consumeResult, int pushMessage, int javaServer)
    {
        DSBridge.setLastError = setLastError;
        DSBridge.log = log;
        DSBridge.consumeResult = consumeResult;
        DSBridge.pushMessage = pushMessage;
        DSBridge.javaServer = javaServer;
    }

    //-------- The functions handed to Java --------

    /** A handle to the method of the type (to the type when methodName is null), or 0 with the last error set. */
    public static int GetMethod(String className, String methodName, String assembly)
    {
        try
        {
            Class<?> type = LoadType(className);
            if (methodName != null && Arrays.stream(type.getMethods()).noneMatch(m -> m.getName().equals(methodName)))
                throw new NoSuchMethodException("Method '" + methodName + "' not found on type '" + className + "'");
            return methods.computeIfAbsent(new MethodRef(type, methodName), NativeHost::put);
        }
        catch (ClassNotFoundException e)
        {
            return SetLastError("Could not load type '" + className + "' from assembly '" + assembly + "'");
        }
        catch (NoSuchMethodException e)
        {
            return SetLastError(e.getMessage());
        }
    }

    /** Calls the method on the instance (0: a static method) with the AMF3 argument array; the result goes to consumeResult. */
    public static int InvokeMethod(int instancePtr, int methodPtr, int argsPtr, int argsLength, int resultHolderPtr)
    {
        try
        {
            MethodRef ref = NativeHost.get(methodPtr, MethodRef.class);
            Object instance = instancePtr == 0 ? null : NativeHost.get(instancePtr, Object.class);
            List<Object> args = new ArrayList<>(Arrays.asList((Object[])Decode(NativeHost.read(argsPtr, argsLength))));
            Method method = new MethodMatcher().getMethod(ref.type(), ref.name(), args);
            Object result = method.invoke(instance, args.toArray());
            if (method.getReturnType() == void.class)
                return NativeHost.call(consumeResult, resultHolderPtr, 0, 0);
            return NativeHost.call(consumeResult, resultHolderPtr, Encode(result));
        }
        catch (InvocationTargetException e)
        {
            return SetLastError(String.valueOf(e.getCause().getMessage()));
        }
        catch (RuntimeException | ReflectiveOperationException | IOException e)
        {
            return SetLastError(String.valueOf(e.getMessage()));
        }
    }

    /** A new instance of the type, made with its no-argument constructor, or 0 with the last error set. */
    public static int CreateInstance(String className, String assembly)
    {
        try
        {
            return NativeHost.put(LoadType(className).getConstructor().newInstance());
        }
        catch (ReflectiveOperationException e)
        {
            return SetLastError("Could not create an instance of '" + className + "': " + e);
        }
    }

    public static int ReleaseInstance(int instancePtr)
    {
        NativeHost.free(instancePtr);
        return 0;
    }

    //-------- The API of .NET code --------

    /** Pushes a message through the Java adapter to the given client ids, or to all subscribers when clientIds is null. */
    public static void PushMessageToClients(int javaAdapter, Object[] clientIds, Object message,
            boolean sendToAllSubscribers, boolean evalSelector)
    {
        int toAll = sendToAllSubscribers ? 1 : 0, eval = evalSelector ? 1 : 0;
        if (clientIds == null)
            NativeHost.call(pushMessage, javaAdapter, 0, 0, Encode(message), toAll, eval);
        else
            NativeHost.call(pushMessage, javaAdapter, Encode(clientIds), Encode(message), toAll, eval);
    }

    public static void Log(int kind, String message)
    {
        NativeHost.call(log, kind, message.getBytes(StandardCharsets.UTF_8));
    }

    /** Invokes a method of a Java class on the server; an instance is made with its no-argument constructor. */
    public static void InvokeJava(String className, String methodName, Object... args)
    {
        NativeHost.call(javaServer, className.getBytes(StandardCharsets.UTF_8),
                methodName.getBytes(StandardCharsets.UTF_8), Encode(args));
    }

    private static Class<?> LoadType(String className) throws ClassNotFoundException
    {
        return Class.forName(className, true, DSBridge.class.getClassLoader());
    }

    private static int SetLastError(String error)
    {
        NativeHost.call(setLastError, error.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    static byte[] Encode(Object value)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Amf3Output output = new Amf3Output(new SerializationContext());
            output.setOutputStream(bytes);
            output.writeObject(value);
            output.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes as .NET does: BlazeDS's deserialization validator of the calling thread does not apply. */
    static Object Decode(byte[] bytes) throws IOException, ClassNotFoundException
    {
        SerializationContext javaContext = SerializationContext.getSerializationContext();
        SerializationContext context = new SerializationContext();
        context.setDeserializationValidator(null);
        SerializationContext.setSerializationContext(context);
        try
        {
            Amf3Input input = new DotNetInput(context);
            input.setInputStream(new ByteArrayInputStream(bytes));
            return input.readObject();
        }
        finally
        {
            SerializationContext.setSerializationContext(javaContext);
        }
    }

    /** An object of a type that .NET cannot create (one without a no-argument constructor) arrives as an ASObject of that type. */
    private static final class DotNetInput extends Amf3Input
    {
        DotNetInput(SerializationContext context)
        {
            super(context);
        }

        @Override
        protected Object createObjectInstance(Object[] params)
        {
            try
            {
                return super.createObjectInstance(params);
            }
            catch (MessageException e)
            {
                ASObject object = new ASObject((String)params[0]);
                params[1] = PropertyProxyRegistry.getProxyAndRegister(object);
                return object;
            }
        }
    }
}
