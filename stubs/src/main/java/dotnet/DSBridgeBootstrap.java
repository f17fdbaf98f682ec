/*
 * Stand-in for DSBridgeBootstrap.dll, the native bootstrap that starts the .NET runtime of the configured
 * framework version and loads the bridge's .NET assembly, DSBridge.dll (dotnet.DSBridge here).
 */
package dotnet;

public final class DSBridgeBootstrap
{
    private static String runtimeVersion;

    private DSBridgeBootstrap()
    {
    }

    /** The exported function: keeps the Java callbacks and hands Java the bridge's functions through setMethods. */
    public static int InitializeLCDSBridge(String frameworkVersion, String bridgeDll, int setLastError, int log,
            int setMethods, int consumeResult, int pushMessage, int genericJavaServerInvocation)
    {
        runtimeVersion = frameworkVersion;
        DSBridge.Initialize(setLastError, log, consumeResult, pushMessage, genericJavaServerInvocation);
        DSBridge.Log(DSBridge.LOG_INFO, "Loaded " + bridgeDll + " on .NET runtime " + frameworkVersion);
        return NativeHost.call(setMethods,
                NativeHost.export(DSBridge.class, "GetMethod", 3),
                NativeHost.export(DSBridge.class, "InvokeMethod", 5),
                NativeHost.export(DSBridge.class, "CreateInstance", 2),
                NativeHost.export(DSBridge.class, "ReleaseInstance", 1));
    }

    /** The version of the running .NET runtime, as System.Environment.Version tells .NET code. */
    public static String runtimeVersion()
    {
        return runtimeVersion;
    }
}
