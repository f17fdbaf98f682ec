/*
 * Stand-in for LiveCycle Data Services' flex.data.assemblers.Assembler, which is not served anywhere:
 * the operations of a data management destination, as DotNetAssembler implements them.
 */
package flex.data.assemblers;

import flex.data.PropertySpecifier;
import flex.data.UpdateCollectionChanges;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Assembler
{
    void addItemToFill(List fillParameters, int position, Map identity);

    boolean autoRefreshFill(List fillParameters);

    int count(List countParameters);

    void createItem(Object item);

    void deleteItem(Object previousVersion);

    Collection fill(List fillParameters, PropertySpecifier specifier, int startIndex, int numberOfRows);

    Collection fill(List fillParameters, PropertySpecifier specifier);

    Object findItem(List parameters, PropertySpecifier specifier);

    Object getItem(Map identity, PropertySpecifier ps);

    Object getItem(Map identity);

    List getItems(List identityList, PropertySpecifier ps);

    List getItems(List identityList);

    Collection getPagedCollectionProperty(Map parentIdentity, String propName, int startIndex, int num,
            PropertySpecifier spec);

    int getPagedCollectionSize(Map parentIdentity, String propName);

    int refreshFill(List fillParameters, Object item, boolean isCreate, Object prevItem, List changes,
            String destination);

    void removeItemFromFill(List fillParameters, int position, Map identity);

    void updateCollectionProperty(Map parentIdentity, String propName, UpdateCollectionChanges changes);

    void updateItem(Object newVersion, Object previousVersion, List changes);

    void updateItem(Object newVersion, Object previousVersion, List changes, long timestamp);

    boolean useFillPage(List fillParameters);
}
