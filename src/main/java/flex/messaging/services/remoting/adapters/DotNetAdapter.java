package flex.messaging.services.remoting.adapters;

import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.DotNetBridgeException;
import flex.lcdsbridge.DotNetFactory;
import flex.lcdsbridge.DotNetTypeIntrospector;
import flex.lcdsbridge.MethodProxy;
import flex.lcdsbridge.support.DotNetErrors;
import flex.lcdsbridge.support.SerializationUtils;
import flex.lcdsbridge.support.StringUtils;
import flex.messaging.Destination;
import flex.messaging.MessageBroker;
import flex.messaging.MessageException;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.amf.SerializedObject;
import flex.messaging.messages.Message;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.services.remoting.RemotingDestination;
import flex.rds.server.servlet.internal.TypeIntrospector;
import flex.rds.server.servlet.internal.TypeIntrospectorFactory;

import java.util.List;

/**
 * The <code>DotNetAdapter</code> class is a JavaAdapter 
 * class for invoking .NET methods and it provides customization logic
 * on method invocation and returned objects/properties.
 *
 * @exclude
 */
public class DotNetAdapter extends JavaAdapter implements TypeIntrospectorFactory
{
	/**
	 * Class Constructor. The DotNetAdapter is not manageable.
	 */
	public DotNetAdapter(){
		super(false);
	}
	
	/*
     * Reads the assembly-dll and source properties and prepares the bridge.
     * 
     * @param id
     * @param properties
     */
    public void initialize(String id, ConfigMap properties)
    {
    	String assemblyDllConfig = DotNetBridge.getPossibleAssemblyDll(properties);
    	if (StringUtils.notEmpty(assemblyDllConfig))
    	{
    		// An empty setting keeps the current value.
    		assemblyDll = assemblyDllConfig;
    	}
    	
    	String dotNetClass = DotNetBridge.getPossibleSourceProperty(properties);
        if(StringUtils.notEmpty(dotNetClass))
        {
        	this.dotNetClass = dotNetClass;
        	// The framework version is set before the bridge instance is obtained, so the bridge
        	// sees the configured version.
        	determineDotNetFrameworkVersion();
        	this.bridge = DotNetBridge.getInstance();
        }
        
        // Runs after the .NET fields are set, so the include and exclude hooks have them if called
        // during it.
        super.initialize(id, properties);
    }
    
    /**
     * Determines which version of the .NET framework to use from the
     * system settings of the message broker.
     */
    private void determineDotNetFrameworkVersion()
    {
    	// A destination with a service and broker must already be set before initialize runs.
    	MessageBroker broker = getDestination().getService().getMessageBroker();
		String dotnetVersion = broker.getSystemSettings().getDotNetFrameworkVersion();
    	if (dotnetVersion != null && !dotnetVersion.equals(""))
    	{
    		DotNetBridge.setDotNetFrameworkversion(dotnetVersion);	
    	}
    }
    
    /**
     * Checks the required configuration and loads the .NET class through
     * the bridge if that has not been done already.
     */
    private void ensureInitialized()
    {
    	if (!initialized)
    	{
    		if(StringUtils.isEmpty(assemblyDll))
    			throw new DotNetBridgeException(DotNetErrors.DLL_NOT_SPECIFIED, "assembly-dll");
    		
    		// This check runs before the bridge is used, since the bridge is only assigned when a
    		// source was configured.
    		if(StringUtils.isEmpty(dotNetClass))
    			throw new DotNetBridgeException(DotNetErrors.CLASS_NAME_NOT_SPECIFIED, "source");
    		
    		try
    		{
    			// Called with no method name only to check the class loads; the returned proxy is
    			// discarded, and any failure is re-coded as Server.Processing.
    			bridge.getMethod(dotNetClass, null, assemblyDll);
    		}
    		catch (MessageException err)
    		{
    			err.setCode("Server.Processing");
    			throw err;
    		}
    		// Set only after the lookup succeeds, so a failed attempt is retried on the next call.
    		initialized = true;
    	}
    }
    
    public void addExcludeMethod(RemotingMethod value)
    {
    	ensureInitialized();
    	// An exception from this lookup stops the filter from being registered.
    	bridge.getMethod(dotNetClass, value.getName(), assemblyDll);
    	super.addExcludeMethod(value);
    }
    
    public void addIncludeMethod(RemotingMethod value)
    {
    	ensureInitialized();
    	// An exception from this lookup stops the filter from being registered.
    	bridge.getMethod(dotNetClass, value.getName(), assemblyDll);
    	super.addIncludeMethod(value);
    }
    
    /**
	 * Not used for .NET classes; always returns null.
	 *
	 * @param cl The Class for which an instance is requested.
	 * @return Object always null.
	 */
	protected Object createInstance(Class cl)
	{
		return null;
	}
	
	/**
     * 
     * Finds the proper method on the .NET object and invokes it.
     */
    public Object invoke(Message message)
    {
    	ensureInitialized();
        RemotingMessage remotingMessage = (RemotingMessage)message;
        // The configured class replaces any source sent by the client.
        remotingMessage.setSource(dotNetClass);
    	    	
        String methodName = remotingMessage.getOperation();        
        List parameters = remotingMessage.getParameters();
        // Args is never null; missing or empty parameters become an empty array.
        Object [] args = new Object[0];
        if(parameters != null && parameters.size() > 0)
            args = parameters.toArray();

        SerializedObject result = null; 
        try
        {
        	// Inside the try, so a filter rejection also gets the Server.Processing code.
        	validateAgainstMethodFilters(methodName);
        	MethodProxy method = bridge.getMethod(dotNetClass, methodName, assemblyDll);
        	result = method.invokeMethod(0, args);
        }
        catch (MessageException err)
        {
        	err.setCode("Server.Processing");
        	throw err;
        }
        
        if (result == null) 
        {
            return null;
        } 
        else 
        {
            return getResult(result);
        }
    }
    
    /**
     * Get the value from the Serialized object returned from the .NET assembly
     * @param result
     * @return object
     */
    private Object getResult(SerializedObject result)
    {
        if (result == null) 
        {
            return null;
        } 
        else 
        {
	    return SerializationUtils.getObject(result.getObjectBytes());
        }
    }
    
    /**
     * Sets the destination associated with this adapter and makes sure
     * the destination uses the .NET factory.
     */
    public void setDestination(Destination destination)
    {
        super.setDestination(destination);
        // The cast throws if the destination is not a RemotingDestination.
        DotNetFactory.ensureDotNetFactory((RemotingDestination)destination);
    }
    
    // ------------------------------------------------------------
    // TypeIntrospectorFactory implementation for RDS support
    // ------------------------------------------------------------

    public TypeIntrospector getTypeIntrospector()
    {
    	ensureInitialized();
    	return new DotNetTypeIntrospector();
    }
    
    // ------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------
    
    private String dotNetClass;
    private String assemblyDll;
    private DotNetBridge bridge;
    private boolean initialized = false;
}
