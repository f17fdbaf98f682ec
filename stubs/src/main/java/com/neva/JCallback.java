/*
 * Stand-in for com.neva.JCallback of Neva's Coroutine for Java: a Java method that native code calls
 * through a function pointer, here a function of dotnet.NativeHost.
 */
package com.neva;

import dotnet.NativeHost;

public class JCallback
{
    public static final int CC_cdecl = 0;

    private String methodName;
    private int argCount;

    /** Names the method of this object that the callback runs, and its argument count. */
    public void setCallback(String methodName, int argCount, int callingConvention)
    {
        this.methodName = methodName;
        this.argCount = argCount;
    }

    /** Registers the callback and returns its function pointer. */
    public int asWin32Callback()
    {
        return NativeHost.export(this, methodName, argCount);
    }
}
