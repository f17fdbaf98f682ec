/*
 * Stand-in for LiveCycle Data Services' flex.data.PropertySpecifier, which is not served anywhere:
 * the properties of an item that an operation asks for.
 */
package flex.data;

public class PropertySpecifier
{
}
