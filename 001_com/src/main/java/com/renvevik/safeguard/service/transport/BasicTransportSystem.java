/*
 * Built from the settings, it loads one message transport service per matching factory key and
 * registers itself as each one's listener. Senders it hands out ask getService for the cheapest
 * service that supports a locator. Receivers register their addresses through bind. Every incoming
 * message from any service comes back to receiveMessage, which passes it to the receiver bound to
 * the first bound address. close shuts the services and forgets all bindings.
 */
package com.renvevik.safeguard.service.transport;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclAddress;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.service.ServiceLoader;
import com.renvevik.safeguard.service.ServiceObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.MessageTransportService;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * Loads the message transport services named in the settings under
 * "service/transport/&lt;name&gt;/factory" (the local service where none is named), sends through
 * the cheapest one that reaches a locator and hands each incoming message to the receiver bound
 * to one of the message's receiver addresses.
 */
public class BasicTransportSystem extends ServiceObject
    implements TransportSystem, MessageListener
{
    private static final String PREFIX = "service/transport/";

    private static final String SUFFIX = "/factory";

    /**
     * Loaded only when no factory key is present.
     */
    private static final String DEF_MTS_FACTORY =
        "com.renvevik.safeguard.service.transport.local.LocalMtsFactory";

    /** The loaded transport services */
    private final List _services = new ArrayList();

    /** stores [ Address, BasicMessageReceiver ] */
    private final Map _receivers = new HashMap();

    public BasicTransportSystem (ServiceProperties props)
        throws ServiceException, ServiceFailure
    {
        // The value under each matching key is a factory class name. Which service ends up first,
        // and so serves getDefaultService, follows the order that props.keys() yields.
        Iterator iKeys = props.keys();
        while (iKeys.hasNext())
        {
            String key = (String) iKeys.next();
            if (isTransportKey(key))
                addService((String) props.get(key), props);
        }
        if (_services.isEmpty())
            addService(DEF_MTS_FACTORY, props);
    }

    private void addService (String factory, ServiceProperties props)
        throws ServiceException, ServiceFailure
    {
        MessageTransportService mts =
            (MessageTransportService) ServiceLoader.loadService(factory, props);
        try
        {
            // A service that cannot take this listener is closed and reported instead of being
            // kept.
            mts.setMessageListener(this);
        }
        catch (TransportFailure tf)
        {
            mts.close();
            throw new ServiceFailure("Error listening to " + factory, tf);
        }
        // Added only once listening, so every kept service delivers to receiveMessage.
        _services.add(mts);
        Syslog.debug(this, "Loaded message transport service " + factory);
    }

    private static boolean isTransportKey (String key)
    {
        // The key must be the prefix, then a non-empty name without a slash, then the suffix.
        // Example: service/transport/tcp/factory has length 29, above 18+8, and its first slash
        // after index 18 is at 21, which equals 29-8, so it matches. service/transport/a/b/factory
        // has a slash at 19 and fails. service/transport//factory is only 26 long, so it fails
        // too.
        return key.startsWith(PREFIX) && key.endsWith(SUFFIX)
            && key.length() > PREFIX.length() + SUFFIX.length()
            && key.indexOf('/', PREFIX.length()) == key.length() - SUFFIX.length();
    }

    public Class getServiceClass ()
    {
        return TransportSystem.class;
    }

    public void close ()
    {
        Iterator iServices = _services.iterator();
        while (iServices.hasNext())
        {
            ((MessageTransportService) iServices.next()).close();
        }
        _services.clear();
        synchronized (_receivers)
        {
            _receivers.clear();
        }
    }

    public Locator newLocalLocator ()
        throws TransportFailure
    {
        AclLocator locator = new AclLocator();
        Iterator iServices = _services.iterator();
        while (iServices.hasNext())
        {
            MessageTransportService mts = (MessageTransportService) iServices.next();
            // Each service contributes the first address of a fresh local locator of its own, so
            // the combined locator can be reached over every loaded transport.
            locator.add((AclAddress) mts.newLocalLocator().getAddressList().get(0));
        }
        return locator;
    }

    public MessageReceiver newMessageReceiver ()
        throws TransportFailure
    {
        return new BasicMessageReceiver(this);
    }

    public MessageSender newMessageSender ()
        throws TransportFailure
    {
        return new BasicMessageSender(this);
    }

    /**
     * Returns the cheapest service that reaches the locator.
     */
    MessageTransportService getService (Locator locator)
        throws NotLocatableException, TransportFailure
    {
        MessageTransportService best = null;
        Iterator iServices = _services.iterator();
        while (iServices.hasNext())
        {
            MessageTransportService mts = (MessageTransportService) iServices.next();
            // Strict less-than keeps the earlier of two equal costs. Example: if A at cost 5 and B
            // at cost 2 both support the locator, the result is B. If only A supports it, the
            // result is A. If neither does, NotLocatableException is thrown.
            if (mts.isSupported(locator) && (best == null || mts.getCost() < best.getCost()))
                best = mts;
        }
        if (best == null)
            throw new NotLocatableException("No transport service supports " + locator);
        return best;
    }

    /**
     * Returns the first loaded service, which creates messages before a sender is bound.
     */
    MessageTransportService getDefaultService ()
    {
        return (MessageTransportService) _services.get(0);
    }

    void bind (Locator locator, BasicMessageReceiver receiver)
    {
        synchronized (_receivers)
        {
            Iterator iAddresses = locator.getAddressList().iterator();
            while (iAddresses.hasNext())
            {
                // An address already bound to another receiver is taken over by the later bind.
                _receivers.put(iAddresses.next(), receiver);
            }
        }
    }

    void unbind (BasicMessageReceiver receiver)
    {
        synchronized (_receivers)
        {
            // Removing through the values view drops every address mapped to this receiver.
            _receivers.values().removeAll(Collections.singleton(receiver));
        }
    }

    // implements MessageListener
    public void receiveMessage (TransportMessage msg)
    {
        BasicMessageReceiver receiver = null;
        Locator to = msg.getReceiver();
        if (to != null && to.getAddressList() != null)
        {
            synchronized (_receivers)
            {
                Iterator iAddresses = to.getAddressList().iterator();
                while (receiver == null && iAddresses.hasNext())
                {
                    // The first of the message's addresses that has a binding decides the
                    // receiver.
                    receiver = (BasicMessageReceiver) _receivers.get(iAddresses.next());
                }
            }
        }
        if (receiver == null)
        {
            Syslog.warn(this, "No receiver bound to " + to + ", message dropped");
            return;
        }
        // Delivery happens after the lock is released, so a receiver's listeners do not run while
        // binds and unbinds wait.
        receiver.receiveMessage(msg);
    }
}
