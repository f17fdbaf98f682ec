package flex.lcdsbridge;

import flex.lcdsbridge.support.DotNetErrors;
import flex.messaging.FactoryDestination;
import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;
import flex.messaging.factories.JavaFactory;

/**
 * DotNetFactory
 * This call will replace a destination's factory if it's already assigned and set it to the
 * DotNet factory... It won't create a new destination or factory instance.
  */
public class DotNetFactory implements FlexFactory
{
	/**
	 * Only a null factory or a JavaFactory is replaced; any other factory throws
	 * CUSTOM_FACTORIES_NOT_SUPPORTED with its class name. A destination that already has a
	 * DotNetFactory is left as is, so repeat calls do nothing.
	 */
	public static void ensureDotNetFactory(FactoryDestination destination)
	{
	    FlexFactory factory = destination.getFactory();
    	if( !(factory instanceof DotNetFactory) ) {
    		// This is not a DotNet factory, so make it one...
    		//
    		// However, we only allow this if the factory is either null or a JavaFactory.
    		// We don't want to kill anybody else's factory.
    		DotNetFactory dotNetFactory = new DotNetFactory();
    		if  (factory != null && !(factory instanceof JavaFactory) ) {
    			throw new DotNetBridgeException(DotNetErrors.CUSTOM_FACTORIES_NOT_SUPPORTED, factory.getClass().getName());
    		}
    		destination.setFactory(dotNetFactory);
    	}		
	}
	
    public FactoryInstance createFactoryInstance(String id, ConfigMap properties) {
        return new DotNetFactoryInstance(this, id, properties);
    }

    public Object lookup(FactoryInstance instanceInfo) {
        // The adapter supplies the assembler itself, so nothing is looked up here.
        return null;
    }

    public void initialize(String id, ConfigMap configMap) {
    }

}
