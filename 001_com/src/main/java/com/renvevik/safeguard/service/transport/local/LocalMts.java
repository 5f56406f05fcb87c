/*
 * Provides an in-VM message transport service. Each instance takes an id from a fresh VMID.
 * Locators it issues carry a 'local' address with that id as host and a time-based string.
 * isSupported accepts only locators whose 'local' host matches that id. Senders from
 * newMessageSender deliver by calling receiveMessage, which hands the message synchronously to the
 * listener set through setMessageListener.
 */
package com.renvevik.safeguard.service.transport.local;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclAddress;
import com.renvevik.safeguard.acl.AclEnvelope;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.acl.AclPayload;
import com.renvevik.safeguard.acl.AclTransportMessage;
import com.renvevik.safeguard.service.ServiceObject;

import java.rmi.dgc.VMID;

import org.meldeno.agent.Address;
import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.MessageTransportService;
import org.meldeno.agent.service.transport.TransportFailure;

public class LocalMts extends ServiceObject implements MessageTransportService
{
    /**
     * Property name of the service address
     */
    public static final String ADDRESS = "service.transport.local.address";

    public LocalMts ()
    {
        // A new VMID is made per construction, so each instance gets its own id and accepts only
        // the locators it issued itself; LocalMtsFactory keeps a single shared instance.
        _localId = getLocalId();
        Syslog.debug (this, "LocalMts initialized");
    }
    
    // ************* Service interface **********************************************
	// ******************************************************************************  
    
    public int getCost ()
    {
        // Zero cost, against 5 reported by TcpMts.
        return (0);
    }

    public Class getServiceClass() 
    {
    	return MessageTransportService.class;
    }
    
	// ************* MessageTransportService interface ******************************
	// ******************************************************************************    

    public void close()
    {
        // Only the listener is cleared. Afterwards receiveMessage drops messages, while locators
        // and senders still work.
        _listener = null;
    }

    public boolean isSupported (Locator locator) throws TransportFailure
    {
        // Sanity check
        //
        if (locator == null)
            throw new IllegalArgumentException ("Null locator");
        
        // 'local' address must be embedded in this locator. 
        // AND it must have a host id equal to this MTS local id
        
        Address addr = locator.getAddressForProtocol ("local");
        if (addr == null) 
        	return (false);
     
        // The host must equal this instance's id exactly, so a 'local' address from another
        // LocalMts gives false rather than an exception.
        return _localId.equals (addr.getHost());
    }
    
    public Locator newLocalLocator() throws TransportFailure
    {
        AclLocator locator = new AclLocator();
        locator.add (new AclAddress ("local",           // Protocol 
                                     _localId,  // Host
                                     getUniqueString()
                                                                ));
        return locator;    
    }
    
    public Locator newLocalLocator (JasBean env) throws TransportFailure
    {
		// Returns a locator only when PROTOCOL is 'local' in any letter case; a missing or
		// different value yields null.
		String value = (String) env.get ("PROTOCOL"); 
		if (value != null && "local".equalsIgnoreCase (value)) 
			return newLocalLocator ();
    	return null;
    }


    public MessageSender newMessageSender() throws TransportFailure 
    {
        return new LocalMessageSender (this);
    }
    
    public MessageSender newMessageSender (JasBean env) throws TransportFailure 
    {
        return (newMessageSender ());
    }

    public void setMessageListener (MessageListener listener)
    {
        _listener = listener;
    }

    public MessageListener getMessageListener()
    {
        return _listener;
    }

    public TransportMessage createTransportMessage()
    {
        // Create a new Transport message and initialise it
        // With an empty envelope and an empty payload
        
        TransportMessage msg = new AclTransportMessage ();
        msg.setEnvelope (new AclEnvelope ());
        msg.setPayload (new AclPayload ());      
        return msg;
    }

    /**
     * Called by LocalMessageSender.sendMessage. Delivery runs on the sending thread, and with no
     * listener set the message is silently discarded.
     */
    protected void receiveMessage (TransportMessage message)
    {
        if (_listener != null)
            _listener.receiveMessage (message);
    }

    // Local statics -----------------------------------
    private static synchronized String getUniqueString()
    {
        // Synchronized on the class so concurrent callers never read the same counter value. The
        // result is the sum of the current time in ms and the counter, e.g. 1000 ms with counter 3
        // gives "1003".
        return (String.valueOf (System.currentTimeMillis() + _counter++));
    }
    
    private static String getLocalId()
    {
        // Each ':' is removed and the other characters are kept in order, so the id holds no
        // colons.
        String localId = new VMID().toString();

        // Strip the ':' separators from the VM id
        StringBuffer b = new StringBuffer (localId.length());            
        for (int i=0; i<localId.length(); i++) {
        	char c = localId.charAt (i);
        	if (c != ':')
        		b.append (c);
        }
        return (b.toString());
    }
    
    // Local variables ---------------------------------
    final String    _localId;
    /**
     * Set by setMessageListener, cleared by close and read on every receiveMessage.
     */
    private MessageListener _listener;
    
    /**
     * Shared by all instances and advanced only inside getUniqueString.
     */
    private static int _counter = 0;
}
