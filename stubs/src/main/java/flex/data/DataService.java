/*
 * Stand-in for LiveCycle Data Services' data management service, flex.data.DataService, which is not
 * served anywhere: a BlazeDS service that creates DataDestinations and hands each message to the
 * destination's adapter.
 */
package flex.data;

import flex.messaging.Destination;
import flex.messaging.MessageBroker;
import flex.messaging.messages.Message;
import flex.messaging.services.AbstractService;

public class DataService extends AbstractService
{
    public DataService()
    {
        super(false);
    }

    @Override
    public Destination createDestination(String id)
    {
        DataDestination destination = new DataDestination();
        destination.setId(id);
        destination.setService(this);
        return destination;
    }

    @Override
    public Object serviceMessage(Message message)
    {
        return getDestination(message).getAdapter().invoke(message);
    }

    @Override
    protected void setupServiceControl(MessageBroker broker)
    {
    }
}
