/*
 * Sends messages within the same JVM by handing them straight to a LocalMts, which passes them to
 * its listener on the caller's thread. The sender keeps one bound locator. sendMessage rebinds to
 * each message's receiver before delivery. createTransportMessage pre-addresses new messages with
 * the current binding.
 */
package com.renvevik.safeguard.service.transport.local;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;

public class LocalMessageSender implements MessageSender
{
    public LocalMessageSender (LocalMts service)
    {
        _service = service;
    }

    /**
     * Null throws IllegalArgumentException. An identical or equal locator returns early without
     * asking the service again. A locator the service rejects throws NotLocatableException and
     * leaves the earlier binding in place.
     */
    public void bindToRemoteLocator (Locator locator) 
        throws NotLocatableException, TransportFailure
    {
        // Sanity check
        //
        if (locator == null)
            throw new IllegalArgumentException ("Null locator");

        // No change in locator
        //
        if ((_locator == locator) || locator.equals (_locator))
            return;

        // Is locator supported by this service.
        // We do not expect a TransportFailure to be thrown
        //
        if (!_service.isSupported (locator))
            throw new NotLocatableException ("Unsupported locator");
            
        // Everything looks ok. Bind to locator
        //
        _locator = locator;
    }
    
    public Locator getRemoteLocator() throws TransportFailure
    {
        return _locator;
    }

    public void sendMessage (TransportMessage message) 
        throws NotLocatableException, TransportFailure
    {
        // Binding first means a receiver with no 'local' address, or one issued by another
        // LocalMts, raises NotLocatableException before anything is delivered.
        bindToRemoteLocator (message.getReceiver());
        _service.receiveMessage (message);
    }

    public TransportMessage createTransportMessage (Locator localLoc)
    {
        TransportMessage msg = _service.createTransportMessage();
        if (localLoc != null)
        	msg.setSender(localLoc);
        if (_locator != null)
            msg.setReceiver (_locator);
        return (msg);        
    }

    /**
     * Only the two references are dropped; the LocalMts itself is not closed.
     */
    public void close() throws TransportFailure
    {
        _service = null;
        _locator = null;
    }
    
    private LocalMts  _service;
    private Locator   _locator;
}
