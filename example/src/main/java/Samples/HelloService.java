package Samples;

import dotnet.DSBridge;
import dotnet.DSBridgeBootstrap;

/**
 * A sample .NET class, as a user would write it in C# and build into bin/Samples.dll.
 * Here the stand-in .NET host runs it as the Java class of the same name.
 * Remoting calls its static methods.
 */
public class HelloService
{
    public static String Greet(String name)
    {
        return "Hello, " + name + "!";
    }

    public static int Add(int a, int b)
    {
        return a + b;
    }

    public static int Divide(int a, int b)
    {
        if (b == 0)
            throw new IllegalArgumentException("Cannot divide " + a + " by zero");
        return a / b;
    }

    /** The version of the .NET runtime that runs this class (System.Environment.Version). */
    public static String RuntimeVersion()
    {
        return DSBridgeBootstrap.runtimeVersion();
    }

    /** Signs the guest book, a Java class of the server, and logs it at each level. */
    public static void SignGuestbook(String name)
    {
        DSBridge.InvokeJava("example.BridgeTools", "sign", name);
        for (int kind : new int[] { DSBridge.LOG_DEBUG, DSBridge.LOG_INFO, DSBridge.LOG_WARNING, DSBridge.LOG_ERROR })
            DSBridge.Log(kind, name + " signed the guest book");
    }

    /** Not for clients: the 'hello' destination excludes it. */
    public static String AdminReport()
    {
        return "internal";
    }
}
