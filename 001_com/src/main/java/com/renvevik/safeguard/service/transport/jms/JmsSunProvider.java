/*
 * Builds a QueueConnectionFactory from the com.sun.messaging client library, passing broker host,
 * port and reconnect settings from the service properties as strings, unparsed.
 */
package com.renvevik.safeguard.service.transport.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

import org.meldeno.agent.service.ServiceProperties;

public class JmsSunProvider implements JmsProvider
{
    public QueueConnectionFactory getQueueConnectionFactory(ServiceProperties env)
        throws JMSException
    {
        com.sun.messaging.QueueConnectionFactory f = 
            new com.sun.messaging.QueueConnectionFactory();
        String host = (String) env.get(
            "service/transport/jms/hostName");
        // A missing host or port leaves the factory's own default in place.
        if (host != null)
            f.setProperty("imqBrokerHostName", host);
        
        String port = (String) env.get(
            "service/transport/jms/hostPort");
        if (port != null)
            f.setProperty("imqBrokerHostPort", port);
        
        String reconnect = (String) env.get(
            "service/transport/jms/autoReconnect");
        // Reconnect is on when the setting is absent or "true" in any case; any other value, such
        // as "false" or "yes", skips this block, so delay and retries are then ignored even if
        // set.
        if (reconnect == null || reconnect.equalsIgnoreCase("true")) 
        {
        	f.setProperty("imqReconnect", "true");
        	String delay = (String) env.get(
        			"service/transport/jms/reconnectDelay");
        	if (delay != null)
        		f.setProperty("imqReconnectInterval", delay);
        	String maxRetries = (String) env.get(
        			"service/transport/jms/maxRetries");
        	if (maxRetries != null)
        		f.setProperty("imqReconnectRetries", maxRetries);
        }
        
        return f;
    }
}
