package flex.lcdsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;
import flex.messaging.factories.JavaFactory;
import flex.messaging.services.remoting.RemotingDestination;
import org.junit.Test;

public class DotNetFactoryTest
{
    /**
     * Neither a JavaFactory nor a DotNetFactory. Its methods are never called here; only its class
     * name shows in the message.
     */
    static class OtherFactory implements FlexFactory
    {
        public void initialize(String id, ConfigMap configMap) {}
        public FactoryInstance createFactoryInstance(String id, ConfigMap properties) { return null; }
        public Object lookup(FactoryInstance instanceInfo) { return null; }
    }

    @Test
    public void aJavaFactoryIsReplacedByTheDotNetFactory()
    {
        RemotingDestination destination = new RemotingDestination();
        destination.setFactory(new JavaFactory());
        // A JavaFactory is replaced in place rather than refused.
        DotNetFactory.ensureDotNetFactory(destination);
        assertTrue(destination.getFactory() instanceof DotNetFactory);
    }

    @Test
    public void anotherFactoryIsRefused()
    {
        RemotingDestination destination = new RemotingDestination();
        destination.setFactory(new OtherFactory());
        DotNetBridgeException e = assertThrows(DotNetBridgeException.class,
                () -> DotNetFactory.ensureDotNetFactory(destination));
        assertEquals(14102, e.getNumber());
        // The factory is named by Class.getName, so a nested class shows with '$'.
        assertEquals("The .NET adapters need the .NET factory; the destination's factory '"
                + OtherFactory.class.getName() + "' is not supported.", e.getMessage());
    }
}
