/*
 * On each send, binds to the message's receiver locator. It asks the transport system for the
 * cheapest service that reaches that locator and keeps that service's own sender until the locator
 * changes.
 */
package com.renvevik.safeguard.service.transport;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;

/**
 * Sends through the sender of the cheapest transport service that reaches its locator.
 */
public class BasicMessageSender implements MessageSender
{
    private final BasicTransportSystem _system;

    private MessageSender _sender;

    private Locator _locator;

    public BasicMessageSender (BasicTransportSystem system)
    {
        _system = system;
    }

    public synchronized void bindToRemoteLocator (Locator locator)
        throws NotLocatableException, TransportFailure
    {
        if (locator == null)
            throw new IllegalArgumentException("Null locator");
        // Rebinding to an equal locator keeps the current sender, so repeated sends to one
        // receiver reuse it.
        if (locator.equals(_locator))
            return;

        MessageSender sender = _system.getService(locator).newMessageSender();
        // The new sender is bound before the old one is closed, so a failed bind leaves the
        // previous binding in place.
        sender.bindToRemoteLocator(locator);
        if (_sender != null)
            _sender.close();
        _sender = sender;
        _locator = locator;
    }

    public Locator getRemoteLocator ()
        throws TransportFailure
    {
        return _locator;
    }

    public synchronized void sendMessage (TransportMessage message)
        throws NotLocatableException, TransportFailure
    {
        bindToRemoteLocator(message.getReceiver());
        _sender.sendMessage(message);
    }

    public synchronized TransportMessage createTransportMessage (Locator localLoc)
    {
        // Before any binding, messages come from the system's first loaded service and carry
        // localLoc as sender when it is given.
        if (_sender != null)
            return _sender.createTransportMessage(localLoc);

        TransportMessage msg = _system.getDefaultService().createTransportMessage();
        if (localLoc != null)
            msg.setSender(localLoc);
        return msg;
    }

    public synchronized void close ()
        throws TransportFailure
    {
        if (_sender != null)
            _sender.close();
        _sender = null;
        _locator = null;
    }
}
