/*
 * Stand-in for the address space of the native Windows host (DSBridgeBootstrap.dll, corojdk11.dll and
 * the .NET runtime), which cannot run here. Pointers are ints into this table: byte buffers, functions
 * (a Java method and the object it runs on) and the handles the stand-in .NET side gives out.
 */
package dotnet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NativeHost
{
    private record Function(Object target, Method method) {}

    private static final Map<Integer, Object> table = new ConcurrentHashMap<>();
    private static final AtomicInteger lastAddress = new AtomicInteger(0x1000);

    private NativeHost()
    {
    }

    /** Puts a value at a new address. */
    public static int put(Object value)
    {
        int address = lastAddress.incrementAndGet();
        table.put(address, value);
        return address;
    }

    /** The value at an address; an address that holds nothing of that type is refused. */
    public static <T> T get(int address, Class<T> type)
    {
        Object value = table.get(address);
        if (!type.isInstance(value))
            throw new IllegalArgumentException("invalid address " + address + " for " + type.getSimpleName());
        return type.cast(value);
    }

    public static void free(int address)
    {
        table.remove(address);
    }

    /** Reads count bytes of the buffer at an address. */
    public static byte[] read(int address, int count)
    {
        return Arrays.copyOf(get(address, byte[].class), count);
    }

    /**
     * Gives a function pointer to the method of that name and argument count:
     * a static method of target when target is a Class, else a method of target.
     */
    public static int export(Object target, String name, int argCount)
    {
        Class<?> type = target instanceof Class ? (Class<?>)target : target.getClass();
        for (Method method : type.getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == argCount
                    && Modifier.isStatic(method.getModifiers()) == (target instanceof Class))
                return put(new Function(target instanceof Class ? null : target, method));
        }
        throw new IllegalArgumentException("no function " + type.getName() + "." + name + "/" + argCount);
    }

    /** The function that a loaded DLL exports: a static method of the class dotnet.<dll>. */
    public static int exported(String dll, String name) throws ClassNotFoundException
    {
        Class<?> library = Class.forName(NativeHost.class.getPackageName() + "." + dll, true, NativeHost.class.getClassLoader());
        for (Method method : library.getMethods())
        {
            if (method.getName().equals(name))
                return export(library, name, method.getParameterCount());
        }
        throw new IllegalArgumentException(dll + " exports no function " + name);
    }

    /**
     * Calls a function. A byte[] argument is passed as two arguments, its address and its length,
     * valid during the call only. An exception thrown by the function is thrown on.
     */
    public static int call(int function, Object... args)
    {
        Function f = get(function, Function.class);
        Object[] passed = new Object[f.method().getParameterCount()];
        int[] buffers = new int[args.length];
        int n = 0;
        try
        {
            for (int i = 0; i < args.length; i++)
            {
                if (args[i] instanceof byte[])
                {
                    byte[] bytes = (byte[])args[i];
                    buffers[i] = put(bytes);
                    passed[n++] = buffers[i];
                    passed[n++] = bytes.length;
                }
                else
                    passed[n++] = args[i];
            }
            return (Integer)f.method().invoke(f.target(), passed);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            for (int buffer : buffers)
                free(buffer);
        }
    }
}
