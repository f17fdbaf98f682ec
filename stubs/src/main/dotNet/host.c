/*
 * Stand-in for the native DLLs DSBridgeBootstrap.dll and corojdk11.dll, which cannot run here: the build
 * makes both from this empty source with gcc, so that DotNetBridge can System.load them. Their work is
 * done in Java by dotnet.NativeHost, dotnet.DSBridgeBootstrap and com.neva.Coroutine.
 */
