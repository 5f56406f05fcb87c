package com.renvevik.safeguard.service.transport.jms;

import com.renvevik.safeguard.service.spi.ServiceFactory;

import java.rmi.dgc.VMID;

import javax.jms.QueueConnectionFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

/**
 * The factory for the Jms Message Transport Service.
 */
public class JmsMtsFactory implements ServiceFactory
{
    /**
     * Creates a new instance of a Jms message transport service.
     *
     * @param env Initialization properties provided by the code that drives the 
     *            service creation. This code can be a factory, the agent 
     *            class, the service manager etc ...
     *
     * @return The new Jms message transport service.
     *
     * @throws ServiceException An internal error occured when creating the 
     *                          service.  
     * @throws ServiceFailure   An internal error occured when creating the
     *                          service.
     */
    public Service getService(ServiceProperties env)
        throws ServiceException, ServiceFailure
    {
        try
        {
            // Any failure, including a bad provider class name or queue setup, is rethrown as
            // ServiceFailure.
            QueueConnectionFactory qcf = getConnFactory(env);
            String inputQueueName = getInputQueueName(env);
            return new JmsMts(qcf, inputQueueName);
        }
        catch (Exception e)
        {
            throw new ServiceFailure(
                "Error creating JMS message transport service", e);
        }
    }

    /**
     * Gets the Jms queue name from a set of properties.
     *
     * @param env Properties that might include the configuration parameters.
     *
     * @return The Jms queue name.
     */
    private static String getInputQueueName (ServiceProperties env)
    {
        String qName = (String)env.get("service/transport/jms/inputQueue");
        // Without a configured inputQueue a fresh name is generated, so each such service listens
        // on its own queue.
        if (qName == null)
            qName = createInputQueueName();
        return qName;
    }

    /**
     * Gets the Jms connection factory.
     *
     * @param env Properties that might include the configuration parameters to
     *            create a connection factory
     *
     * @return The Jms connection factory.
     */
    private static QueueConnectionFactory getConnFactory(ServiceProperties env)
        throws Exception
    {
        String className =
            (String)env.get("service/transport/jms/provider");
        // When no provider is configured, the Sun provider class is the default.
        if (className == null)
            className = "com.renvevik.safeguard.service.transport.jms.JmsSunProvider";
        // The named class must have a public no-argument constructor and implement JmsProvider, or
        // loading or the cast fails.
        Class fc = Class.forName(className);
        JmsProvider provider = (JmsProvider)fc.newInstance();
        return provider.getQueueConnectionFactory(env);
    }

    /**
     * Creates an input queue for the service.
     *
     * @return The Jms queue name.
     */
    private static String createInputQueueName()
    {
        VMID vmid = new VMID();
        // VMID is meant to be unique across virtual machines, so generated queue names do not
        // clash between processes. Its ':' separators are left out, as a locator's address
        // takes a ':' after the host (the queue name) for a port, and its '-' signs, which the
        // broker refuses in a queue name, become '_'.
        return "Q"  + vmid.toString().replace(":", "").replace('-', '_');
    }
}
