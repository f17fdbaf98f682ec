/*
 * Stand-in for LiveCycle Data Services' flex.data.UpdateCollectionChanges, which is not served anywhere:
 * the changes made to a collection property of an item.
 */
package flex.data;

public class UpdateCollectionChanges
{
}
