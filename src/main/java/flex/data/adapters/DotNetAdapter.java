package flex.data.adapters;

import flex.data.DataDestination;
import flex.data.assemblers.DotNetAssembler;
import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.DotNetBridgeException;
import flex.lcdsbridge.DotNetFactory;
import flex.lcdsbridge.DotNetTypeIntrospector;
import flex.lcdsbridge.support.ConfigMapUtils;
import flex.lcdsbridge.support.DotNetErrors;
import flex.lcdsbridge.support.StringUtils;
import flex.messaging.Destination;
import flex.messaging.config.ConfigMap;
import flex.messaging.messages.Message;
import flex.rds.server.servlet.internal.TypeIntrospector;
import flex.rds.server.servlet.internal.TypeIntrospectorFactory;

// Data adapter that delegates assembler calls to a .NET class loaded from the configured assembly.
public class DotNetAdapter extends JavaAdapter  implements TypeIntrospectorFactory {
    private DotNetAssembler assembler;
    private String dotNetClass;
    private String assemblyDll;
    private String destinationId;
    private ConfigMap destinationConfigProperties;
    private boolean initialized = false;

    public DotNetAdapter() {
        super(false);
    }

    @Override
    public void start() {
        super.start();
        // The assembler is built lazily here, so a missing assembly-dll or source setting only
        // fails at start, not at initialize.
        ensureInitialized();
        assembler.start();
    }

    @Override
    public void stop() {
        super.stop();
        ensureInitialized();
        assembler.stop();
        initialized = false; // the .NET assembler is released; a start makes a new one
    }

    protected Object getAssemblerObject() {
        return assembler;
    }

    @Override
    public void initialize(String id, ConfigMap properties) {
        // assemblyDll is replaced only by a non-empty configured value. The lookup resolves
        // relative paths and throws if the file is missing.
        String assemblyDllConfig = DotNetBridge.getPossibleAssemblyDll(properties);
        if (StringUtils.notEmpty(assemblyDllConfig)) {
            assemblyDll = assemblyDllConfig;
        }

        String dotNetClass = DotNetBridge.getPossibleSourceProperty(properties);
        // The destination id and properties are kept only when source is set; without it
        // ensureInitialized later throws CLASS_NAME_NOT_SPECIFIED. The same map is later passed to
        // the .NET Initialize call.
        if (StringUtils.notEmpty(dotNetClass)) {
            this.dotNetClass = dotNetClass;
            this.destinationId = id;
            ConfigMapUtils.allowAllProperties(properties);
            this.destinationConfigProperties = properties;
        }

        super.initialize(id, properties);
    }

    private void initialize() {
        // getDestination() must already be set, because the constructor reads the broker's system
        // settings through it.
        assembler = new DotNetAssembler(getDestination(), dotNetClass, assemblyDll, destinationConfigProperties);
        assembler.initialize(destinationId, destinationConfigProperties);
        initialized = true;
    }

    /**
     * No-op: the assembler object comes from initialize(), not from the destination's factory,
     * whose lookup returns null.
     */
    protected void initializeFactoryInstance() {
    }

    protected void validateInstanceSettings() {
    }
       
    @Override
    public void setDestination(Destination destination) {
        super.setDestination(destination);
        // Swaps the factory before the base adapter uses it. This throws ClassCastException if the
        // destination is not a DataDestination, and a DotNetBridgeException if it has a custom
        // factory.
        DotNetFactory.ensureDotNetFactory((DataDestination)destination);
    }
    
    /**
     * Checks run in a fixed order, DLL first and class second, so a config missing both reports
     * DLL_NOT_SPECIFIED.
     */
    private void ensureInitialized() {
        if (!initialized) {
            if (StringUtils.isEmpty(assemblyDll)) {
                throw new DotNetBridgeException(DotNetErrors.DLL_NOT_SPECIFIED, DotNetBridge.ASSEMBLY_DLL_PROPERTY);
            }
            if (StringUtils.isEmpty(dotNetClass)) {
                throw new DotNetBridgeException(DotNetErrors.CLASS_NAME_NOT_SPECIFIED, DotNetBridge.SOURCE_PROPERTY);
            }
            initialize();
        }
    }

    @Override
    public Object invoke(Message message) {
        ensureInitialized();
        return super.invoke(message);
    }

    public TypeIntrospector getTypeIntrospector() {
        ensureInitialized();
        return new DotNetTypeIntrospector();
    }
}
