package com.renvevik.safeguard.service.transport.jms;

import com.renvevik.safeguard.acl.AclBinaryEncoder;
import com.renvevik.safeguard.acl.AclTransportMessage;

import javax.jms.BytesMessage;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;

/**
 * This class implements the Jms sender. 
 */
class JmsMessageSender implements MessageSender
{
    final JmsMts _service;
    final JmsSenderPool _pool;
    
    /**
     * _locator and _sender are null until a bind succeeds and again after close. sendMessage needs
     * _sender, from an earlier bind or from the message's receiver.
     */
    Locator _locator;
    QueueSession _session;
    QueueSender _sender;
    
    /**
     * Constructor.
     *
     * @param service The transport service owning this sender. 
     */
    public JmsMessageSender (JmsMts service)
    {
        _service = service;
        _pool = service.getSenderPool();
    }
    
    
    /**
     * Binds to a remote queue.
     *
     * @param locator The locator that contains the Jms connection parameters.
     *
     * @throws NotLocatableException The locator is not in a supported format.
     * @throws TransportFailure Transport service internal error.
     */
    public void bindToRemoteLocator(Locator locator)
        throws NotLocatableException , TransportFailure
    {
        try
        {
            // Senders come from the shared pool keyed by queue name, so rebinding to the same
            // queue reuses a sender. _locator changes only after the lookup succeeds.
            _sender = _pool.getSender(locator);
            _locator = locator;
        }
        catch (Exception e)
        {
            // Any pool error, including a locator without a jms address, becomes TransportFailure.
            throw new TransportFailure(e.getMessage());
        }
    }
    
    /**
     * Gets the locator to which this sender is bound to.
     *
     * @return The remote sender's locator.
     */
    public Locator getRemoteLocator() 
        throws TransportFailure
    {
        return _locator;
    }
    
    /**
     * Sends a message binding it to a receiving locator if needed.
     * 
     * @param message The message to be sent.
     *
     * @throws NotLocatableException The locator is not supported by the sender.
     * @throws TransportFailure Transport service internal error.
     */
    public void sendMessage(TransportMessage message)
        throws NotLocatableException, TransportFailure
    {
        
        try
        {
            Locator dstLoc = message.getReceiver();
            // A receiver on the message rebinds this sender, replacing any earlier binding.
            if (dstLoc != null)
                bindToRemoteLocator(dstLoc);
        
            BytesMessage jmsMessage = _pool.createMessage();
            JmsOutputStream stream = new JmsOutputStream(jmsMessage);
            AclBinaryEncoder encoder = new AclBinaryEncoder(stream);
            // The cast requires an AclTransportMessage. Other types fail here and surface as
            // TransportFailure.
            encoder.encode((AclTransportMessage)message);
            _sender.send(jmsMessage);
        }
        catch (Exception e)
        {
            throw new TransportFailure("Jms send failed", e);
        }        
    }

    /**
     * Creates a transport message and sets default values for it.
     * 
     * @param localLoc The local service's locator.
     * 
     * @return The new transport message.
     */
    public TransportMessage createTransportMessage(Locator localLoc)
    {
        TransportMessage msg = _service.createTransportMessage();
        if (localLoc != null)
            msg.setSender(localLoc);
        if (_locator != null)
            msg.setReceiver(_locator);
        return msg;
    }
    
    /**
     * Closes the sender.
     * 
     * @throws TransportFailure Transport service internal error.
     */
    public void close() throws TransportFailure
    {
        // Only references are dropped. The pooled sender stays open and may still be shared by
        // other senders.
        _locator = null;
        _session = null;
        _sender = null;
    }
}
