package com.renvevik.safeguard.service.transport.jms;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.meldeno.agent.Address;
import org.meldeno.agent.Locator;

/**
 * A pool of Jms senders.
 */
public class JmsSenderPool
{
    /** The Jms connection */
    private QueueConnection _connection;
    
    /** The Jms session that manages the resources used by this pool */
    private QueueSession _session;

    /** The pool's senders */
    private Hashtable _senders;
    
    /**
     * Constructor.
     * @param connection The Jms's connection to associate with this pool.
     */
    public JmsSenderPool(QueueConnection connection) throws JMSException
    {
        _connection = connection;
        // The pool has its own non-transacted session on the shared connection, separate from the
        // receiving session in JmsMts.
        _session = _connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        _senders = new Hashtable();
    }

    /**
     * Gets a sender that matches the locator.
     * 
     * If the sender for this locator is not in the pool, a new sender is created. 
     * 
     * @param locator  The sender's destination.
     *                 
     * @return A Jms sender that matches the locator.
     * 
     * @throws JMSException Couldn't create the queue for this sender.
     * @throws JMSException Couldn't create the sender for this queue.
     */
    public QueueSender getSender (Locator locator) throws JMSException
    {
        Address address = getSupportedAddress(locator);
        // A locator with no jms address is rejected.
        if (address == null)
            throw new JMSException("Incorrect locator");
        
        // The address host is used as the queue name. Senders are cached per queue name, so all
        // locators naming one queue share a sender.
        String queueName = address.getHost();
        QueueSender sender = (QueueSender)_senders.get(queueName);
        if (sender == null)
        {
            sender = newSender(queueName);
            _senders.put(queueName, sender);
        }
         
        return sender;
    }
    
    /**
     * Return the supported address in a locator.
     * @param locator The locator to be examined.
     * @return "jms" based address if any.
     */
    private Address getSupportedAddress(Locator locator)
    {
        List addresses = locator.getAddressList();
        Iterator iAddresses = addresses.iterator();
        while (iAddresses.hasNext())
        {
            Address address = (Address)iAddresses.next();
            // The first address whose protocol is exactly "jms" wins. The match is case-sensitive.
            if (address.getProtocol().equals("jms"))
                return address;
        }
        return null;
    }

    /**
     * Creates a new non persistent Jms sender.
     *
     * @param queueName The Jms queue name for this sender to send messages to.
     *
     * @return The new sender.
     *
     * @throws JMSException Couldn't create the queue for this sender.
     * @throws JMSException Couldn't create the sender for this queue.
     */
    public QueueSender newSender (String queueName)
        throws JMSException
    {
        Queue queue = _session.createQueue(queueName);
        QueueSender sender =_session.createSender(queue);
        // Non-persistent delivery: messages are not kept across a broker failure.
        sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return sender;
    }

    /**
     * Create a Jms message for this Jms pool.
     *
     * @return The newly create Jms message. 
     * @throws JMSException Couldn't create the message. 
     */    
    public BytesMessage createMessage() throws JMSException
    {
        // Messages are created on the pool's session, the same session its senders belong to.
        return _session.createBytesMessage();
    }
}
