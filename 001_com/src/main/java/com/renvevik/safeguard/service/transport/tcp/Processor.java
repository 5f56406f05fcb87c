/*
 * Forwards each message decoded by ReadHandler to the registered listener on the caller's thread;
 * with no listener set, messages are dropped.
 */
package com.renvevik.safeguard.service.transport.tcp;

import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageListener;

public class Processor
{
    public Processor ()
    {    
    }

	public void process(TransportMessage msg) 
    {
    	// Forward the message to the registered listener, if any
    	
    	if (_listener != null)
    	    _listener.receiveMessage (msg);
    }

    public void setMessageListener (MessageListener listener)
    {
        _listener = listener;
    }

    public MessageListener getMessageListener()
    {
        return _listener;
    }
    
	// Local variables --------------------------------------------------------
    
    private MessageListener _listener;
}
