package com.renvevik.safeguard.service.transport.jms;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclBinaryDecoder;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The JMS listener.
 */
class JmsListener implements MessageListener
{
    /** The end application listener */
    private org.meldeno.agent.service.transport.MessageListener _listener;
    
    /**
     * Constructor.
     *
     * @param listener End application listener.
     */
    public JmsListener (org.meldeno.agent.service.transport.MessageListener listener)
    {
        _listener = listener;
    }
    
    /**
     * Jms callback function for receiving JMS message.
     *
     * @param msg The incoming JMS message.
     */
    public void onMessage(Message msg)
    {
        try
        {
            // Only BytesMessage is decoded. Any other message type is dropped without logging.
            if (msg instanceof BytesMessage)
            {
                BytesMessage jmsMessage = (BytesMessage) msg;
                // The stream reads the message body in place, so decoding consumes it.
                JmsInputStream stream = new JmsInputStream(jmsMessage);
                AclBinaryDecoder decoder = new AclBinaryDecoder(stream);
                _listener.receiveMessage(decoder.decode());
            }
        }
        catch (Exception e)
        {
            // Decode and listener exceptions are logged and swallowed, so they never propagate
            // back into the JMS callback.
            Syslog.error(e, "Jms listener error", e);
        }        
    }
}
