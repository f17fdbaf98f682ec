package flex.messaging.services.messaging.adapters;

import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.DotNetBridgeException;
import flex.lcdsbridge.MethodProxy;
import flex.lcdsbridge.support.ConfigMapUtils;
import flex.lcdsbridge.support.DotNetErrors;
import flex.lcdsbridge.support.SerializationUtils;
import flex.lcdsbridge.support.StringUtils;
import flex.messaging.MessageBroker;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.amf.SerializedObject;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.Message;
import flex.messaging.services.MessageService;
import flex.messaging.services.messaging.Subtopic;

import java.util.Set;

/**
 * Wrapper adapter class for calling into a .NET target adapter class.
 * Each instance of this adapter is different.
 * It wraps a .NET adapter class which is specified by the 'source' config property.
 * The adapter forwards all called methods to the .NET instance method.
 */
public class DotNetMessagingAdapter extends MessagingAdapter
{
    // Configuration properties for the adapter.
    private String dotNetClass;
    private String assemblyDll;
    private ConfigMap destinationConfigProperties;

    // Object and method references for the .NET adapter, as assigned by the bridge.
    private int selfPtr; // Quasi-handle for the Java instance.
    private int adapterPtr; // Handle of the .NET adapter instance.
    private DotNetBridge bridge; // The bridge.
    private MethodProxy initMethod; // Methods used by this class.
    private MethodProxy setJavaAdapterInstanceMethod;
    private MethodProxy invokeMethod;
    private MethodProxy start;
    private MethodProxy stop;
    private MethodProxy handlesSubscriptionsMethod;
    private MethodProxy manage;
    private MethodProxy allowSendMethod;
    private MethodProxy allowSubscribeMethod;

    /**
     * Flag marks whether the .NET adapter has been created and initialized.
     */
    private boolean initialized = false;

    public DotNetMessagingAdapter()
    {
        super( false );
    }

    //-------------------------------------------------------------------------
    //
    // Private Methods
    //
    //-------------------------------------------------------------------------

    private void determineDotNetFrameworkVersion()
    {
    	MessageBroker messageBroker = getDestination().getService().getMessageBroker();
    	String dotnetVersion = messageBroker.getSystemSettings().getDotNetFrameworkVersion();
		if (dotnetVersion != null && !dotnetVersion.equals("")) {
        	DotNetBridge.setDotNetFrameworkversion(dotnetVersion);
		}
	}

	//-------------------------------------------------------------------------
    //
    // Initialization
    //
    //-------------------------------------------------------------------------
 
    @Override
    public void initialize( String id, ConfigMap properties )
    {
        // We need all properties forwarded to DotNet.
        // The assembly dll is set if it is configured.
        String assemblyDll = DotNetBridge.getPossibleAssemblyDll( properties );
        if ( StringUtils.notEmpty( assemblyDll ) )
        {
            this.assemblyDll = assemblyDll;
        }

        // The 'source' is the .NET adapter class.
        String dotNetClass = DotNetBridge.getPossibleSourceProperty( properties );
        if ( StringUtils.notEmpty( dotNetClass ) )
        {
            this.dotNetClass = dotNetClass;
            ConfigMapUtils.allowAllProperties( properties );
            destinationConfigProperties = properties;
            determineDotNetFrameworkVersion();
            bridge = DotNetBridge.getInstance();
        }
        super.initialize( id, properties ); // Set the base properties.
    }

    /**
     * Actual initialization of the target .NET adapter.
     * This is called lazily whereby required operations are deferred until really needed.
     */
    private void initialize()
    {
        // Create the .NET adapter instance and find references to its methods:
        // 1. 'SetJavaAdapterInstance' is given the pool handle of this Java adapter.
        // 2. 'Initialize' is given the adapter id, the destination id and the configuration properties.
        // 3. Start/stop are forwarded as is.
        // 4. The invoke/manage/allow* methods are the messaging adapter machinery.
        //    These are what is intercepted and passed to the loaded .NET class.
        adapterPtr = bridge.createInstance( dotNetClass, assemblyDll );
        initMethod = bridge.getMethod( dotNetClass, "Initialize", assemblyDll );
        setJavaAdapterInstanceMethod = bridge.getMethod( dotNetClass, "SetJavaAdapterInstance", assemblyDll );
        start = bridge.getMethod( dotNetClass, "Start", assemblyDll );
        stop = bridge.getMethod( dotNetClass, "Stop", assemblyDll );
        invokeMethod = bridge.getMethod( dotNetClass, "Invoke", assemblyDll );
        handlesSubscriptionsMethod = bridge.getMethod( dotNetClass, "HandlesSubscriptions", assemblyDll );
        manage = bridge.getMethod( dotNetClass, "Manage", assemblyDll );
        allowSendMethod = bridge.getMethod( dotNetClass, "AllowSend", assemblyDll );
        allowSubscribeMethod = bridge.getMethod( dotNetClass, "AllowSubscribe", assemblyDll );

        String destinationId = getDestination().getId();
        // Store this instance in the bridge's object pool,
        // pass its handle to the .NET adapter,
        // and assign the destination and properties.
        selfPtr = bridge.getObjectPool().store( this );
        setJavaAdapterInstanceMethod.invokeMethod( adapterPtr, new Object[]{ selfPtr } );
        initMethod.invokeMethod( adapterPtr, new Object[]{ id, destinationId, destinationConfigProperties } );

        initialized = true;
    }
    
    private void ensureInitialized()
    {
        if ( ! initialized )
        {
            // A dll and class are needed for initialization.
            if ( StringUtils.isEmpty( assemblyDll ) )
                throw new DotNetBridgeException( DotNetErrors.DLL_NOT_SPECIFIED, "assembly-dll" );
            if ( StringUtils.isEmpty( dotNetClass ) )
                throw new DotNetBridgeException( DotNetErrors.CLASS_NAME_NOT_SPECIFIED, "source" );
            initialize();
        }
    }

    //-------------------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------------------

    /**
     * Start the .NET adapter.
     */
    public void start()
    {
        ensureInitialized();
        start.invokeMethod( adapterPtr, null );
    }

    /**
     * Stop the .NET adapter.
     */
    public void stop()
    {
        ensureInitialized();
        stop.invokeMethod( adapterPtr, null );
    }

    /**
     * Invoke the .NET adapter to invoke a message.
     * {@inheritDoc}
     */
    public Object invoke( Message message )
    {
        ensureInitialized();
        SerializedObject result = invokeMethod.invokeMethod( adapterPtr, new Object[]{ message } );
        // The result is returned still serialized.
        return result;
    }

    /**
     * Determine whether the .NET adapter allows sending messages to subscribers.
     * {@inheritDoc}
     */
    public boolean allowSend( Subtopic subtopic )
    {
        ensureInitialized();
        SerializedObject result = allowSendMethod.invokeMethod( adapterPtr, new Object[]{ subtopic } );
        if (result == null)
        {
            return false;
        }
        return( ((Boolean)SerializationUtils.getObject( result.getObjectBytes() ) ) .booleanValue());
    }

    /**
     * Determine whether the configured .NET adapter allows subscriptions to the destination.
     * {@inheritDoc}
     */
    public boolean allowSubscribe( Subtopic subtopic )
    {
        ensureInitialized();
        SerializedObject result = allowSubscribeMethod.invokeMethod( adapterPtr, new Object[]{ subtopic } );
        if (result == null)
        {
            return false;
        }
        return( ((Boolean)SerializationUtils.getObject( result.getObjectBytes() ) ) .booleanValue());
    }

    /**
     * Determine whether the .NET adapter handles subscriptions.
     * {@inheritDoc}
     */
    public boolean handlesSubscriptions()
    {
        ensureInitialized();
        SerializedObject result = handlesSubscriptionsMethod.invokeMethod( adapterPtr, null );
        if (result == null)
        {
            return false;
        }
        return( ((Boolean)SerializationUtils.getObject( result.getObjectBytes() ) ) .booleanValue());
    }
    
    /**
     * Pass on to the .NET adapter a management message.
     * {@inheritDoc}
     */
    public Object manage( CommandMessage commandMessage )
    {
        ensureInitialized();
        SerializedObject result = manage.invokeMethod( adapterPtr, new Object[]{ commandMessage } );
        // The result is deserialized before it is returned.
        return result == null ? null : SerializationUtils.getObject( result.getObjectBytes() );
    }

    /**
     * Implementation of API method to push messages up to the Client
     * @param clientIDs client IDs to which to push the message; null pushes to all subscribers
     * @param message the message to push 
     * @param sendToAllSubscribers whether the message is also sent to peers when no client IDs are given
     * @param evalSelector whether subscriber selectors are evaluated
     */
    public void pushMessageToClients( Set<String> clientIDs, Message message, boolean sendToAllSubscribers, boolean evalSelector )
    {
        ensureInitialized();
        MessageService service = (MessageService)getDestination().getService();
        if (clientIDs != null)
        {
             service.pushMessageToClients(clientIDs, message, evalSelector);
        }
        else
        {
            service.pushMessageToClients(message, evalSelector);
            if (sendToAllSubscribers)
            {
                service.sendPushMessageFromPeer( message, evalSelector );
            }
        }
    }
}
