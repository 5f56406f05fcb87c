/*
 * Once bound, the transport system feeds this receiver through receiveMessage. Each message is
 * queued for getMessage and also handed to every listener added so far. Binding and closing go
 * through the system's address map.
 */
package com.renvevik.safeguard.service.transport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.TransportFailure;

/**
 * Queues the messages sent to its local locator and hands each to its listeners.
 */
public class BasicMessageReceiver implements MessageReceiver, MessageListener
{
    private final BasicTransportSystem _system;

    private final MessageQueue _queue = new MessageQueue();

    /**
     * Guarded by its own monitor, since listeners may be added while messages arrive.
     */
    private final List _listeners = new ArrayList();

    public BasicMessageReceiver (BasicTransportSystem system)
    {
        _system = system;
    }

    public void bindToLocalLocator (Locator locator)
        throws TransportFailure
    {
        _system.bind(locator, this);
    }

    public void addMessageListener (MessageListener listener)
    {
        synchronized (_listeners)
        {
            _listeners.add(listener);
        }
    }

    public int getNumberOfMessages ()
        throws TransportFailure
    {
        return _queue.size();
    }

    public TransportMessage getMessage ()
        throws TransportFailure, InterruptedException
    {
        return (TransportMessage) _queue.dequeue();
    }

    public void close ()
        throws TransportFailure
    {
        _system.unbind(this);
    }

    // implements MessageListener
    public void receiveMessage (TransportMessage msg)
    {
        // The message is queued before any listener runs, so getMessage still gets it even if a
        // listener throws.
        _queue.enqueue(msg);
        Object[] listeners;
        synchronized (_listeners)
        {
            // A snapshot, so listeners run outside the lock and an add during delivery cannot
            // disturb the loop.
            listeners = _listeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++)
        {
            ((MessageListener) listeners[i]).receiveMessage(msg);
        }
    }
}
