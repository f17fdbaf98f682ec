package flex.lcdsbridge.support;

import flex.messaging.config.ConfigMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provides configuration map utilities.
 */
public class ConfigMapUtils
{
    /**
     * Mark every property of a configuration map, nested maps included, as allowed,
     * so that BlazeDS does not report them as unused.
     * @param properties is a configuration map; not null.
     */
    public static void allowAllProperties( ConfigMap properties )
    {
        for ( Object entry : properties.entrySet() )
        {
            Map.Entry property = (Map.Entry)entry;
            properties.allowProperty( (String)property.getKey() );
            Object value = property.getValue();
            for ( Object child : value instanceof List ? (List)value : Collections.singletonList( value ) )
            {
                if ( child instanceof ConfigMap )
                    allowAllProperties( (ConfigMap)child );
            }
        }
    }
}
