package flex.data.assemblers;

import flex.data.PropertySpecifier;
import flex.data.UpdateCollectionChanges;
import flex.lcdsbridge.DotNetBridge;
import flex.lcdsbridge.MethodProxy;
import flex.lcdsbridge.support.SerializationUtils;
import flex.messaging.Destination;
import flex.messaging.FlexComponent;
import flex.messaging.MessageBroker;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.amf.SerializedObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Forwards each Assembler call to the .NET method of the same role on one native instance.
 * Arguments are boxed into Object[] in the order the .NET signature expects.
 */
public class DotNetAssembler implements Assembler, FlexComponent {
    private boolean assemblerStarted;

    private final Destination destination;
    private final int assemblerPtr;
    private final MethodProxy startMethod;
    private final MethodProxy stopMethod;
    private final MethodProxy initMethod;
    private final MethodProxy getItemMethod;
    private final MethodProxy getItemsMethod;
    private final MethodProxy createItemMethod;
    private final MethodProxy updateItemMethod;
    private final MethodProxy deleteItemMethod;
    private final MethodProxy fillMethod;
    private final MethodProxy pagedFillMethod;
    private final MethodProxy findItemMethod;
    private final MethodProxy countMethod;
    private final MethodProxy addItemToFillMethod;
    private final MethodProxy removeItemFromFillMethod;
    private final MethodProxy autoRefreshFillMethod;
    private final MethodProxy refreshFillMethod;
    private final MethodProxy updateCollectionPropertyMethod;
    private final MethodProxy getPagedCollectionPropertyMethod;
    private final MethodProxy getPagedCollectionSizeMethod;

    public DotNetAssembler(Destination destination, String dotNetClass, String assemblyDll,
            ConfigMap properties) {
        // This must run before DotNetBridge.getInstance(). The framework version is read only when
        // the bridge singleton is first created, so setting it later has no effect.
        determineDotNetFrameworkVersion(destination);

        DotNetBridge bridge = DotNetBridge.getInstance();
        this.destination = destination;
        // assemblerPtr is a native integer handle, not a Java reference. It stays valid until
        // stop() releases it.
        assemblerPtr = bridge.createInstance(dotNetClass, assemblyDll);
        // Each name must match a public method of the .NET class. All proxies are looked up once
        // here, so a missing method fails construction.
        startMethod = bridge.getMethod(dotNetClass, "Start", assemblyDll);
        stopMethod = bridge.getMethod(dotNetClass, "Stop", assemblyDll);
        initMethod = bridge.getMethod(dotNetClass, "Initialize", assemblyDll);
        getItemMethod = bridge.getMethod(dotNetClass, "GetItem", assemblyDll);
        getItemsMethod = bridge.getMethod(dotNetClass, "GetItems", assemblyDll);
        createItemMethod = bridge.getMethod(dotNetClass, "CreateItem", assemblyDll);
        updateItemMethod = bridge.getMethod(dotNetClass, "UpdateItem", assemblyDll);
        deleteItemMethod = bridge.getMethod(dotNetClass, "DeleteItem", assemblyDll);
        fillMethod = bridge.getMethod(dotNetClass, "Fill", assemblyDll);
        pagedFillMethod = bridge.getMethod(dotNetClass, "PagedFill", assemblyDll);
        findItemMethod = bridge.getMethod(dotNetClass, "FindItem", assemblyDll);
        countMethod = bridge.getMethod(dotNetClass, "Count", assemblyDll);
        addItemToFillMethod = bridge.getMethod(dotNetClass, "AddItemToFill", assemblyDll);
        removeItemFromFillMethod = bridge.getMethod(dotNetClass, "RemoveItemFromFill", assemblyDll);
        autoRefreshFillMethod = bridge.getMethod(dotNetClass, "AutoRefreshFill", assemblyDll);
        refreshFillMethod = bridge.getMethod(dotNetClass, "RefreshFill", assemblyDll);
        updateCollectionPropertyMethod = bridge.getMethod(dotNetClass, "UpdateCollectionProperty", assemblyDll);
        getPagedCollectionPropertyMethod = bridge.getMethod(dotNetClass, "GetPagedCollectionProperty", assemblyDll);
        getPagedCollectionSizeMethod = bridge.getMethod(dotNetClass, "GetPagedCollectionSize", assemblyDll);
    }

    private Object getResult(SerializedObject result) {
        if (result == null) { // void method
            return null;
        }

        // A non-null result carries serialized bytes that are turned back into a Java object.
        return SerializationUtils.getObject(result.getObjectBytes());
    }

    // /-------- Lifecycle --------/

    public void start() {
        // Calling start twice runs the .NET Start only once.
        if (!assemblerStarted) {
            startMethod.invokeMethod(assemblerPtr, null);
            assemblerStarted = true;
        }
    }

    public void stop() {
        if (assemblerStarted) {
            // The flag is cleared before calling Stop, so a second stop() does nothing even if the
            // .NET Stop throws.
            assemblerStarted = false;
            stopMethod.invokeMethod(assemblerPtr, null);

            // After release assemblerPtr must not be used again; the adapter clears its
            // initialized flag so the next start builds a new assembler.
            DotNetBridge.getInstance().releaseInstance(assemblerPtr);
        }
    }

    public boolean isStarted() {
        return assemblerStarted;
    }

    // /-------- Configuration --------/

    public void initialize(String id, ConfigMap configMap) {
        // Initialize receives both the configured id and the destination's own id, plus the full
        // config map.
        Object[] args = new Object[] { id, destination.getId(), configMap };
        initMethod.invokeMethod(assemblerPtr, args);
    }

    // /-------- Assembler Interface --------/

    public void addItemToFill(List fillParameters, int position, Map identity) {
        Object[] args = new Object[] { fillParameters, position, identity };
        addItemToFillMethod.invokeMethod(assemblerPtr, args);
    }

    public boolean autoRefreshFill(List fillParameters) {
        Object[] args = new Object[] { fillParameters };
        // The .NET method must return a bool. A void result gives null and fails unboxing with a
        // NullPointerException.
        return ((Boolean) getResult(autoRefreshFillMethod.invokeMethod(assemblerPtr, args)))
                .booleanValue();
    }

    public int count(List countParameters) {
        Object[] args = new Object[] { countParameters };
        // The .NET Count must return an int; a null result throws on unboxing.
        return ((Integer) getResult(countMethod.invokeMethod(assemblerPtr, args))).intValue();
    }

    public void createItem(Object item) {
        Object[] args = new Object[] { item };
        createItemMethod.invokeMethod(assemblerPtr, args);
    }

    public void deleteItem(Object previousVersion) {
        Object[] args = new Object[] { previousVersion };
        deleteItemMethod.invokeMethod(assemblerPtr, args);
    }

    public Collection fill(List fillParameters, PropertySpecifier specifier, int startIndex,
            int numberOfRows) {
        // Paged fills go to PagedFill, while the unpaged overload goes to Fill.
        Object[] args = new Object[] { fillParameters, startIndex, numberOfRows };
        return (Collection) getResult(pagedFillMethod.invokeMethod(assemblerPtr, args));
    }

    public Collection fill(List fillParameters, PropertySpecifier specifier) {
        Object[] args = new Object[] { fillParameters };
        return (Collection) getResult(fillMethod.invokeMethod(assemblerPtr, args));
    }

    public Object findItem(List parameters, PropertySpecifier specifier) {
        Object[] args = new Object[] { parameters };
        return getResult(findItemMethod.invokeMethod(assemblerPtr, args));
    }

    public Object getItem(Map identity, PropertySpecifier ps) {
        // the property specifier is ignored
        return getItem(identity);
    }

    public Object getItem(Map identity) {
        Object[] args = new Object[] { identity };
        return getResult(getItemMethod.invokeMethod(assemblerPtr, args));
    }

    public List getItems(List identityList, PropertySpecifier ps) {
        // the property specifier is ignored
        return getItems(identityList);
    }

    public List getItems(List identityList) {
        Object[] args = new Object[] { identityList };
        return (List)getResult(getItemsMethod.invokeMethod(assemblerPtr, args));
    }

    public Collection getPagedCollectionProperty(Map parentIdentity, String propName,
            int startIndex, int num, PropertySpecifier spec) {
        Object[] args = new Object[] { parentIdentity, propName, startIndex, num };
        return (Collection) getResult(getPagedCollectionPropertyMethod.invokeMethod(assemblerPtr,
                args));
    }

    public int getPagedCollectionSize(Map parentIdentity, String propName) {
        Object[] args = new Object[] { parentIdentity, propName };
        // The .NET GetPagedCollectionSize must return an int; a null result throws on unboxing.
        return ((Integer) getResult(getPagedCollectionSizeMethod
                .invokeMethod(assemblerPtr, args))).intValue();

    }

    public int refreshFill(List fillParameters, Object item, boolean isCreate,
            Object prevItem, List changes, String destination) {
        // RefreshFill on the .NET side receives these five values in this order, with isCreate
        // boxed to Boolean.
        Object[] args = new Object[] { fillParameters, item, isCreate, prevItem, changes };
        return ((Integer) getResult(refreshFillMethod.invokeMethod(assemblerPtr, args))).intValue();

    }

    public void removeItemFromFill(List fillParameters, int position, Map identity) {
        Object[] args = new Object[] { fillParameters, position, identity };
        removeItemFromFillMethod.invokeMethod(assemblerPtr, args);
    }

    public void updateCollectionProperty(Map parentIdentity, String propName,
            UpdateCollectionChanges changes) {
        Object[] args = new Object[] { parentIdentity, propName, changes };
        updateCollectionPropertyMethod.invokeMethod(assemblerPtr, args);
    }

    public void updateItem(Object newVersion, Object previousVersion, List changes) {
        updateItem(newVersion, previousVersion, changes, -1L);
    }

    public void updateItem(Object newVersion, Object previousVersion, List changes, long timestamp) {
        Object[] args = new Object[] { newVersion, previousVersion, changes };
        updateItemMethod.invokeMethod(assemblerPtr, args);
    }

    public boolean useFillPage(List fillParameters) {
        // fillParameters is ignored; paging is always used
        return true;
    }
    
    private void determineDotNetFrameworkVersion(Destination destination) {
        MessageBroker broker = destination.getService().getMessageBroker();
        String dotnetVersion = broker.getSystemSettings().getDotNetFrameworkVersion();
        // A null or empty version leaves the bridge's current setting, which is the default unless
        // an earlier destination set one. The value is static, so it applies to all destinations.
        if (dotnetVersion != null && !dotnetVersion.equals(""))
            DotNetBridge.setDotNetFrameworkversion(dotnetVersion);
    }
}
