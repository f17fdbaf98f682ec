package flex.lcdsbridge;

import flex.lcdsbridge.support.DotNetErrors;
import flex.lcdsbridge.support.FileUtils;
import flex.lcdsbridge.support.StringUtils;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.amf.SerializedObject;
import flex.messaging.log.Log;
import flex.messaging.log.Logger;

import java.io.File;

/**
 * Java part of the bridge between the Java based LifeCycle Data Services and .NET
 * Data Services.
 * <p>
 * This bridge allows LCDS developers to provide their custom implementation of
 * Assemblers and TypeIntrospectors on the server side in .NET instead of Java.
 * </p>
 * <p>
 * This bridge is a thin layer of Java API over projection of similar native
 * .NET API. In that way the bridge assumes that the object which acts as either
 * an Assembler or a TypeIntrospector:
 * <ol>
 * <li>Implements a known interface, for example Assembler or TypeInstrospector respectively.</li>
 * <li>Is deployed as part of a .NET class library (.Dll)</li>
 * <li>is publicly visible</li>
 * </ol>
 */
public class DotNetBridge {
    private static Logger log = Log.getLogger("LCDSDotNetBridge");

    /**
     * This value is used when the system settings give no framework version.
     */
    private static final String DEFAULT_DOT_NET_FRAMEWORK = "v4.0.30319";

    //
    // Configuration
    //
    public static final String SOURCE_PROPERTY = "source";
    
    public static final String ASSEMBLY_DLL_PROPERTY = "assembly-dll";
    
    public static final String DOT_NET_FRAMEWORK_PROPERTY = "dotNetFramework";
    
    //
    // Fields
    //
    
    /**
     * Has this instance been initialized?
     */
    private boolean initialized = false;
    private GetMethod getMethodFunc;
    private InvokeMethod invokeMethodFunc;
    private CreateInstance createInstanceFunc;
    private ReleaseInstance releaseInstanceFunc;
    private ExternalObjectPool objectPool = new ExternalObjectPool();
    
    /**
     * One value is shared by all destinations and read only when the singleton is created.
     */
    private static String dotnetFrameworkVersion = DEFAULT_DOT_NET_FRAMEWORK;
    private static String getDotNetFrameworkVersion() {
    	return dotnetFrameworkVersion;
    }
    
    public static void setDotNetFrameworkversion(String version) {
    	dotnetFrameworkVersion = version;
    }
    
    
    /**
     * The lazily created singleton instance.
     */
    private static DotNetBridge instance = null;
    
    /**
     * Synchronized so that only one thread creates and initializes the shared bridge.
     */
    public static synchronized DotNetBridge getInstance() {
        if (instance == null) {
            instance = new DotNetBridge();
            instance.initialize(getDotNetFrameworkVersion());
        }
        return instance;
    }
    
    private DotNetBridge() {
    }
    
    public ExternalObjectPool getObjectPool() {
        return objectPool;
    }
    
    public Logger getLogger() {
        return log;
    }
    
    /**
     * Initialize the bridge: load the native bootstrap DLLs and initialize the .NET
     * bridge DLL for the given framework version.
     */
    private void initialize(String dotNetFramework) {
        // Avoid reinitializing the bridge.
        if (this.initialized) {
            return;
        }

        // Check the OS.
        String osName = System.getProperty("os.name");
        // Whitespace is removed before the prefix check, e.g. "Windows 10" becomes "Windows10". A
        // non-Windows host throws UNSUPPORTED_OS with that name.
        osName = StringUtils.removeAllWhitespace(osName);
        if (!StringUtils.startsWithIgnoreCase("win", osName)) {
        	throw new DotNetBridgeException(DotNetErrors.UNSUPPORTED_OS,
                                            osName);
        }
        
        try {
            File libDir = getDotNetLibDir();
            // The base name, without ".dll", is also passed to InitializeBridgeMethod.
            String bootstrapDll = "DSBridgeBootstrap";
            // make sure the dlls are loaded before initialize
            loadDll(libDir, bootstrapDll + ".dll");
            // Both native libraries must be loaded with System.load before the bridge DLL is
            // initialized. A missing file throws FILE_NOT_FOUND.
            loadDll(libDir, "corojdk11.dll");

            // Initialize the bridge DLL; this is expected to set the .NET methods on this bridge
            File bridgeDll = getBridgeDll();
            ensureFileExists(bridgeDll);
            InitializeBridgeMethod initialize = new InitializeBridgeMethod(bootstrapDll);
            initialize.invoke(dotNetFramework, bridgeDll);
            
            // setDotNetMethods is expected to be called back during invoke. Only the get and
            // invoke functions are checked here.
            if (getMethodFunc == null || invokeMethodFunc == null) {
                throw new DotNetBridgeException("LCDSBridge .Net methods were not initialized");
            }
            // Set only after every step succeeds, so a failed attempt leaves the bridge
            // uninitialized.
            this.initialized = true;
        } catch (Exception err) {
            // Every failure is wrapped, including DotNetBridgeException, so the cause carries the
            // specific error.
            throw new DotNetBridgeException("DotNetBridge initialization got exception", err);
        }
    }
    
    public static File getBridgeDll() {
    	return new File(getDotNetLibDir(), "DSBridge.dll");    	
    }

    /**
     * Returns the directory containing the jar this class has been loaded from.
     *
     * @return directory of this class's jar
     */
    private static File getLibDir() {
    	File thisFile = FileUtils.jarFileOf(DotNetBridge.class);
        return thisFile.getParentFile();
    }
    
    private static File getConfigDir(){
    	File libDir = getLibDir();
        // The config dir is the parent of the jar's directory, and relative assembly-dll paths
        // resolve against it.
        return libDir.getParentFile();
    }

    /**
     * Returns the dotNet/lib directory relative to where this code has been loaded from.
     *
     * @return lib dir under dotNet folder
     */
    private static File getDotNetLibDir() {
        File libDir = getLibDir();

        // Try the default location first.
        File dotNetLibDir = new File(libDir, "../dotNet/lib");
        
        if (!dotNetLibDir.isDirectory()) {
        	// the default location may not exist in dev environments.
        	File devDotNetLibDir = new File(libDir, "../../dotNet/lib");
        	if (devDotNetLibDir.isDirectory()) {
        		dotNetLibDir = devDotNetLibDir;
        	}
        }
        // If neither path is a directory, this throws with the default path.
        ensureDirectoryExists(dotNetLibDir);

        return dotNetLibDir;
    }

    /**
     * Load a DLL.
     * @param libDir the lib folder which contains the dll
     * @param dllName file name of the dll
     */
    private static void loadDll(File libDir, String dllName)
    {
        File dll = new File(libDir, dllName);
        log.info("loading " + dll.getPath());
        ensureFileExists(dll);
        System.load(dll.getPath());
    }
    
    private static void ensureFileExists(File f) {
    	if (!f.exists()) {
    		throw new DotNetBridgeException(DotNetErrors.FILE_NOT_FOUND,
            								f.getPath());
    	}
    }

    private static void ensureDirectoryExists(File f) {
    	if (!(f.isDirectory() && f.exists())) {
    		throw new DotNetBridgeException(DotNetErrors.FILE_NOT_FOUND,
            								f.getPath());
    	}
    }

	/**
     * Sets the native functions used by this bridge.
     * 
     * @param getMethod
     * @param invokeMethod
     * @param createInstance
     * @param releaseInstance
     */
    public void setDotNetMethods(GetMethod getMethod, InvokeMethod invokeMethod, 
    							 CreateInstance createInstance, ReleaseInstance releaseInstance) {
    	this.getMethodFunc = getMethod;
        this.invokeMethodFunc = invokeMethod;
        this.createInstanceFunc = createInstance;
        this.releaseInstanceFunc = releaseInstance;
    }

    /**
     * Extract the source property from the given config map
     * @param properties
     * @return null if source property is not present
     */
    static public String getPossibleSourceProperty(ConfigMap properties) {
        return properties == null ? null : properties.getProperty(DotNetBridge.SOURCE_PROPERTY);
    }

    /**
     * Extract the assembly-dll property from the given config map and resolve its path
     * @param properties
     * @return null if assembly-dll property is not present
     */
    static public String getPossibleAssemblyDll(ConfigMap properties) {
    	String result = properties == null ? null : properties.getProperty(DotNetBridge.ASSEMBLY_DLL_PROPERTY);
    	if( result == null ) {
    		return result;
    	}
    	else {
    		return resolveDllPath(result);
    	}
    }
    
    static private String resolveDllPath(String path) {
    	// Handle fully-qualified assembly names
    	if (path.contains(",")) {
    		return path;
    	}
    	File dllFile = new File(path);
    	if (!dllFile.isAbsolute()) {
    		// For a jar in /app/lib, "asm/Foo.dll" resolves to /app/asm/Foo.dll.
    		dllFile = new File(getConfigDir(), dllFile.getPath());
    	}
    	ensureFileExists(dllFile);
    	return dllFile.getPath();
    }
    
    public int createInstance(String className, String assemblyFile) {
    	return createInstanceFunc.create(className, assemblyFile);
    }
    
    public void releaseInstance(int instancePtr) {
    	releaseInstanceFunc.release(instancePtr);
    }
    
    public MethodProxy getMethod(String className, String methodName, String assemblyFile) {
        return getMethodFunc.getMethod(className, methodName, assemblyFile);
    }
    
    public SerializedObject invokeMethod(int instancePtr, int methodPtr, Object[] args) {
        return invokeMethodFunc.invokeMethod(instancePtr, methodPtr, args);
    }
    
    public void setLastError(String error) {
    	// Stored for the calling thread and logged; throwPossibleLastError raises it later.
    	this.lastError.set(error);
    	log.error(error);
    }
    
    /**
     * ThreadLocal keeps one request's error from being thrown on another thread. It is removed
     * once thrown, so each error is raised only once.
     */
    private final ThreadLocal<String> lastError = new ThreadLocal<String>(); // .NET reports an error on the calling thread
    public void throwPossibleLastError() {
        if (this.lastError.get() != null) {
            String msg = this.lastError.get();
            this.lastError.remove();
            throw new DotNetBridgeException(msg);
        }
    }

    public SerializedObject genericDotNetInvoke(String dotNetClass, String methodName,
                                                String assemblyDll, Object[] args) {
        // The method is looked up on every call, and a missing DLL path throws FILE_NOT_FOUND.
        MethodProxy method = getMethod(dotNetClass, methodName, resolveDllPath(assemblyDll));
        // Handle 0 is passed, so no instance from createInstance is involved.
        return method.invokeMethod(0, args);
    }
}
