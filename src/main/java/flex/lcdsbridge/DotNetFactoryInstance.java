package flex.lcdsbridge;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;

public class DotNetFactoryInstance extends FactoryInstance {
    public DotNetFactoryInstance(FlexFactory factory, String id, ConfigMap properties) {
        super(factory, id, properties);
    }
    
    @Override
    public String getSource() {
        String source = super.getSource();
        // Falls back to the "source" property when the base gives none; getProperties() must then
        // be non-null.
        if( source == null ) {
            source = getProperties().getProperty(DotNetBridge.SOURCE_PROPERTY);
        }
        return source;
    }

    public Class<?> getInstanceClass() {
        // No Java class backs this instance, because the object is a .NET one.
        return null;
    }

    public Object lookup() {
        return null;
    }
}
