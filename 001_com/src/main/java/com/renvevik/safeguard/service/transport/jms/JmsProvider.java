package com.renvevik.safeguard.service.transport.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

import org.meldeno.agent.service.ServiceProperties;

/**
 * The provider of Jms objects.
 */
public interface JmsProvider
{
    /**
     * Create a Jms QueueConnectionFactory often vendor specific.
     * 
     * @param env The Properties object that contains the properties needed for 
     *            instantiating the connection factory.
     *            
     * @return A connection factory for the Jms provider.
     */
    QueueConnectionFactory getQueueConnectionFactory (ServiceProperties env)
        throws JMSException;
}
