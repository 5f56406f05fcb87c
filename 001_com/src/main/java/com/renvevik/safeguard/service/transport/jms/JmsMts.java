package com.renvevik.safeguard.service.transport.jms;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclAddress;
import com.renvevik.safeguard.acl.AclEnvelope;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.acl.AclPayload;
import com.renvevik.safeguard.acl.AclTransportMessage;
import com.renvevik.safeguard.service.ServiceObject;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.MessageTransportService;
import org.meldeno.agent.service.transport.TransportFailure;

/**
 * Java object representing the Jms transport service.
 */
public class JmsMts extends ServiceObject implements MessageTransportService
{
    /**
     * Key of the transport's listening address.
     */
    public static final String ADDRESS = "service.transport.jms.address";
    
    /** The input queue for this service */
    private String _queueName;
    /** The Jms connection */
    private QueueConnection _queueConnection;
    /** The Jms session that manages this service Jms resources */
    private QueueSession _session;
    /** The Jms queue this service uses for receiving requests */
    private Queue _queue;
    /** The Jms receiver that receives input messages for this service */
    private QueueReceiver _queueReceiver;
    /** The message listener of this service */
    private MessageListener _listener;
    
    /** The pool of senders managed by this service */
    private JmsSenderPool _pool;
        
    /**
     * Constructor.
     *
     * @param connectionFactory A ready to use Jms connection factory
     * @param inputQueueName The queue the Jms service listens to for incoming
     *                       messages.
     *
     * @throws TransportFailure Internal failure when initializing this service.
     */
    public JmsMts (QueueConnectionFactory connectionFactory,
                   String inputQueueName)
        throws TransportFailure
    {
        try
        {
            _queueName = inputQueueName;
            _queueConnection = connectionFactory.createQueueConnection();
            _session = _queueConnection.createQueueSession(
                false, Session.AUTO_ACKNOWLEDGE);
            _queue = _session.createQueue(_queueName);
            _queueReceiver = _session.createReceiver(_queue);
            _pool = new JmsSenderPool(_queueConnection);
            // The connection is started last, after the receiver and the pool exist. JMS delivers
            // nothing to receivers while a connection is stopped.
            _queueConnection.start();
            Syslog.debug(this, "Jms transport service initialized");
        }
        catch (Exception e)
        {
            if (_queueConnection != null) close();
            throw new TransportFailure("Jms init failed", e);
        }
    }
    
    /**
     * This function is called when the service is disposed. 
     */
    public void close()
    {
        try
        {
            // Closing the connection also closes its sessions, the receiver and the pooled
            // senders, since the pool uses this same connection.
            _queueConnection.close();
        }
        catch (Exception e)
        {
            Syslog.warn(this, "Error closing Jms transport service", e);
        }
        finally
        {
            // The field is cleared even on failure, so a second close hits a NullPointerException
            // inside the try and only logs a warning.
            _queueConnection = null;
        }
    }
    
    /**
     * Indicates whether the locator is supported by this transport service.
     * 
     * @param locator The locator to check
     *
     * @return <code>true</code> if the locator is supported by the transport
     *         service.
     */
    public boolean isSupported(Locator locator)
        throws TransportFailure
    {
        // A null locator is reported as unsupported instead of throwing.
        if (locator != null && locator.isProtocolSupported("jms"))
            return true;
        return false;
    }
    
    public Locator newLocalLocator()
        throws TransportFailure
    {
        Locator locator = new AclLocator();
        List addrLst = new ArrayList();
        // The queue name goes in the host slot. JmsSenderPool reads getHost() back as the queue to
        // send to.
        AclAddress address = new AclAddress(
            "jms", _queueName, getUniqueString());
        addrLst.add(address);
        locator.setAddressList(addrLst);

        return locator; 
    }

    public Locator newLocalLocator(JasBean env)
        throws TransportFailure
    {
        String value = (String)env.get("PROTOCOL");
        // PROTOCOL is matched case-insensitively. A missing or different value yields null, not an
        // exception.
        if (value != null && "jms".equalsIgnoreCase(value))
            return newLocalLocator();
        else
            return null;
    }
    
    public MessageSender newMessageSender() throws TransportFailure
    {
        return new JmsMessageSender(this);
    }
    
    /**
     * env is ignored; every sender is built the same way.
     */
    public MessageSender newMessageSender(JasBean env)
        throws TransportFailure
    {
        return newMessageSender();
    }
    
    public void setMessageListener(MessageListener listener)
        throws TransportFailure
    {        
        try
        {
            // The JMS listener is installed first. _listener changes only if that succeeds, so
            // getMessageListener reports the one actually active.
            _queueReceiver.setMessageListener(new JmsListener(listener));
            _listener = listener; 
        }
        catch (JMSException jmse)
        {
            throw new TransportFailure("Couldn't set listener: " + 
                                       jmse.getMessage());
        }
    }
    
    public MessageListener getMessageListener()
    {
        return _listener;
    }
    
    public TransportMessage createTransportMessage()
    {
        // Always an AclTransportMessage with a fresh envelope and payload;
        // JmsMessageSender.sendMessage casts to this type.
        TransportMessage msg = new AclTransportMessage();
        msg.setEnvelope(new AclEnvelope());
        msg.setPayload(new AclPayload());
        return msg;
    }
    
    public Class getServiceClass()
    {
        return MessageTransportService.class;
    }
    
    protected JmsSenderPool getSenderPool()
    {
        return _pool;
    }
    
    public int getCost()
    {
        return 10;
    }
    
    /**
     * A unique string. 
     * 
     * This function is used for giving a unique address to this transport
     * service's local locator.
     * 
     * @return A unique string.
     */
    private synchronized static String getUniqueString()
    {
        // Synchronized so concurrent calls read and increment _counter one at a time. Example:
        // time 1000 with counter 3 gives "1003".
        return String.valueOf(
            System.currentTimeMillis() + _counter++);
    }
    
    /** A counter used to create the unique string */
    private static int _counter = 0;
}
