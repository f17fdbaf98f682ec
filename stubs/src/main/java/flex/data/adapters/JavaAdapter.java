/*
 * Stand-in for LiveCycle Data Services' flex.data.adapters.JavaAdapter, which is not served anywhere:
 * the adapter of a data destination. invoke takes a RemotingMessage whose operation names an Assembler
 * method and whose parameters are its arguments, and calls it on the assembler object.
 */
package flex.data.adapters;

import flex.data.DataDestination;
import flex.messaging.MessageException;
import flex.messaging.messages.Message;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.services.ServiceAdapter;
import flex.messaging.util.MethodMatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JavaAdapter extends ServiceAdapter
{
    private final MethodMatcher methodMatcher = new MethodMatcher();

    public JavaAdapter(boolean enableManagement)
    {
        super(enableManagement);
    }

    /** The assembler that operations run on: the instance of the destination's factory. */
    protected Object getAssemblerObject()
    {
        return ((DataDestination)getDestination()).getFactoryInstance().lookup();
    }

    @Override
    public Object invoke(Message message)
    {
        RemotingMessage operation = (RemotingMessage)message;
        Object assembler = getAssemblerObject();
        List parameters = operation.getParameters() == null ? new ArrayList() : new ArrayList(operation.getParameters());
        Method method = methodMatcher.getMethod(assembler.getClass(), operation.getOperation(), parameters);
        try
        {
            return method.invoke(assembler, parameters.toArray());
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            throw cause instanceof MessageException ? (MessageException)cause : new MessageException(cause);
        }
        catch (IllegalAccessException e)
        {
            throw new MessageException(e);
        }
    }
}
