/*
 * Stand-in for com.neva.Coroutine of Neva's Coroutine for Java, a Windows-only JNI library that calls
 * functions of native DLLs. This one calls the stand-in functions of dotnet.NativeHost in-process, with
 * only the members that the bridge calls.
 */
package com.neva;

import dotnet.NativeHost;

import java.util.ArrayList;
import java.util.List;

public class Coroutine
{
    private final String dll;
    private final String function;
    private int functionPtr;
    private final List<Object> args = new ArrayList<>();
    private final List<Integer> buffers = new ArrayList<>();
    private int answer;
    private String lastError;

    /** A call of the function that a loaded DLL exports under that name. */
    public Coroutine(String dll, String function)
    {
        this.dll = dll;
        this.function = function;
    }

    private Coroutine(int functionPtr)
    {
        this(null, null);
        this.functionPtr = functionPtr;
    }

    /** A call of the function at a function pointer. */
    public static Coroutine BuildCoroutineFromPtr(int functionPtr)
    {
        return new Coroutine(functionPtr);
    }

    public void addArg(int value)
    {
        args.add(value);
    }

    public void addArg(String value)
    {
        args.add(value);
    }

    public void addArgUnicodeString(String value)
    {
        args.add(value);
    }

    /** Passes the address of a copy of the bytes, valid during the call. */
    public void addArg(byte[] value)
    {
        int address = NativeHost.put(value);
        buffers.add(address);
        args.add(address);
    }

    /** Runs the function; 0 when it ran, else a non-zero status with lastError(). */
    public int invoke()
    {
        try
        {
            if (functionPtr == 0)
                functionPtr = NativeHost.exported(dll, function);
            answer = NativeHost.call(functionPtr, args.toArray());
            return 0;
        }
        catch (Exception e)
        {
            lastError = e.toString();
            return -1;
        }
        finally
        {
            buffers.forEach(NativeHost::free);
            buffers.clear();
        }
    }

    public int answerAsInteger()
    {
        return answer;
    }

    public String lastError()
    {
        return lastError;
    }
}
