package flex.messaging.services.messaging.adapters;

import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.DotNetBridgeException;
import flex.lcdsbridge.support.DotNetErrors;
import flex.messaging.config.ConfigMap;

/**
 * A specialized .NET messaging adapter to talk with the MSMQ destination.
 * This class simply sets up the source property to specify the Flex.LCDSBridge.Messaging.MSMQAdapter in the bridge dll.
 * The 'msmq' sub-tree of the properties is allowed and created if missing.
 */
public class MSMQAdapter
extends DotNetMessagingAdapter
{
    //-------------------------------------------------------------------------
    //
    // Private Consts
    //
    //-------------------------------------------------------------------------

    private static final String MSMQ_ADAPTER = "Flex.LCDSBridge.Messaging.MSMQAdapter";
    /**
     * Key of the MSMQ settings sub-map inside the adapter properties.
     */
    private static final String MSMQ_ELEMENT = "msmq";

    //-------------------------------------------------------------------------
    //
    // Constructor
    //
    //-------------------------------------------------------------------------

    /**
     * Empty ctor.
     */
    public MSMQAdapter()
    {
    }

    //-------------------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------------------

    /**
     * Initialize the destination from a properties map.
     * {@inheritDoc}
     */
    @Override
    public void initialize( String id, ConfigMap properties )
    {
        // Null properties are passed to the superclass unchanged.
        if ( properties != null )
        {
            // The source property is ours.
            String oldSource = properties.getProperty( "source" );
            // A matching source is accepted, a missing one is filled in, and any other value makes
            // initialization fail.
            if ( oldSource != null )
            {
                // A different 'source' property is rejected.
                if ( ! oldSource.equals( MSMQ_ADAPTER ) )
                    throw new DotNetBridgeException( DotNetErrors.MSMQ_PROPERTY_IGNORED, "source", oldSource );
            }
            else
            {
                properties.addProperty( "source", MSMQ_ADAPTER );
            }

            // The Dll property is the bridge DLL.
            String oldDll = properties.getProperty( "assembly-dll" );
            // The comparison is exact string equality, so the same file written with another path
            // spelling is rejected.
            String correctDll = DotNetBridge.getBridgeDll().getPath();
            if ( oldDll != null )
            {
                // A different 'assembly-dll' property is rejected.
                if ( ! oldDll.equals( correctDll ) )
                    throw new DotNetBridgeException( DotNetErrors.MSMQ_PROPERTY_IGNORED, "assembly-dll", oldDll );
            }
            else
            {
                properties.addProperty( "assembly-dll", correctDll );
            }

            // Require and allow the 'msmq' sub-tree.
            ConfigMap msmqConfig = properties.getPropertyAsMap( MSMQ_ELEMENT, null );
            // Marks 'msmq' as a known property so the config map does not report it as unused.
            properties.allowProperty( MSMQ_ELEMENT );
            if ( msmqConfig == null )
            {
                // An empty map is added so later code can rely on the sub-tree being present.
                msmqConfig = new ConfigMap();
                properties.addProperty( MSMQ_ELEMENT, msmqConfig );
            }
        }
        // Runs last so the superclass sees the filled-in source, DLL and msmq entries.
        super.initialize( id, properties );
    }
}
