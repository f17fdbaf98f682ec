/*
 * Stand-in for LiveCycle Data Services' flex.data.DataDestination, which is not served anywhere:
 * a destination of the data service, with a factory.
 */
package flex.data;

import flex.messaging.FactoryDestination;

public class DataDestination extends FactoryDestination
{
}
