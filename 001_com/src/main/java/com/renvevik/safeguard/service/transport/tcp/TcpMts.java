/*
 * Builds a TCP message transport around a TcpServer and a ChannelManager. The constructor starts
 * the server on its own thread, and incoming messages reach the listener through that server.
 * Locators issued here carry the server's host IP and port plus a unique string, so peers can
 * connect back. Every Sender from newMessageSender takes this service's ChannelManager for its
 * outgoing connections. close shuts those connections and then stops the server thread.
 */
package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclAddress;
import com.renvevik.safeguard.acl.AclEnvelope;
import com.renvevik.safeguard.acl.AclLocator;
import com.renvevik.safeguard.acl.AclPayload;
import com.renvevik.safeguard.acl.AclTransportMessage;

import java.io.IOException;

import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.MessageTransportService;
import org.meldeno.agent.service.transport.TransportFailure;

public class TcpMts implements MessageTransportService
{
    /**
     * Property name of the service address
     */
    public static final String ADDRESS = "service.transport.tcp.address";
    
    /**
     * Any failure while creating the channel manager or the server on defServerPort, or while
     * starting its thread, is wrapped in TransportFailure. On normal return the server thread is
     * already running.
     */
    public TcpMts (int defServerPort) throws TransportFailure
    {
        try {
            _channelMan = new ChannelManager();
            
            // Create the TCP server. Its host and port are used
            // when creating 'local' tcp locators
            //
            Syslog.debug (this, "Using tcp server port " + defServerPort);
            _server = new TcpServer (defServerPort);
            
            // Start up the TCP server thread
            //
            _serverThread = new Thread (_server, "Tcp server");
            _serverThread.start();
            
            // Done
            //
            Syslog.debug (this, "TCP service ready");
        }
        catch (Exception e) {
            throw new TransportFailure ("TCP message transport service init failed", e);        
        }
    }
    
    // ************* Service interface **********************************************
	// ******************************************************************************
    
    public void close()
    {
        // Outgoing channels are closed before the server is stopped. An IOException from stopping
        // is logged, not thrown.
        _channelMan.close();
        try {
            stopServer();
        }
        catch (IOException e) {
            Syslog.warn (this, "Error closing TCP server", e);
        }
    }
    
    public int getCost () 
	{
	    // Fixed cost of 5, against 0 for LocalMts.
	    return (5);
	}
	
	public ServiceProperties getProperties() throws ServiceException, ServiceFailure
	{
	    // No properties are kept: get returns null and set ignores its argument.
	    return null;
	}
	
	public void setProperties (ServiceProperties props) throws ServiceException, ServiceFailure
	{
	}

    public Class getServiceClass() 
	{
		return MessageTransportService.class;
	}
	
    // ************* MessageTransportService interface ******************************
    // ******************************************************************************
    
    public boolean isSupported (Locator locator) throws TransportFailure
    {
        // Any locator with a tcp address is accepted, whatever its host. Null gives false instead
        // of throwing as LocalMts does.
        if (locator != null && locator.isProtocolSupported ("tcp"))
            return true;
        return false;
    }

    public Locator newLocalLocator () throws TransportFailure
    {
        AclLocator locator = new AclLocator();
        // Host and port come from the running server, and the unique string tells apart locators
        // issued by the same server.
        locator.add (new AclAddress ("tcp",  // Protocol
                                     _server.getHostIP(), 
                                     _server.getPort(), 
                                     getUniqueString()
                                                                ));
        return locator;    
    }
    
    public Locator newLocalLocator (JasBean env) throws TransportFailure
    {
		// Matches 'tcp' in any letter case; other or missing values return null.
		String value = (String) env.get ("PROTOCOL"); 
		if (value != null && "tcp".equalsIgnoreCase (value)) 
			return newLocalLocator ();
    	return null;
    }

    public MessageSender newMessageSender() throws TransportFailure
    {
        // Each call builds a new Sender, but all take this service's ChannelManager. So senders to
        // the same host and port reuse one connection.
        return new Sender (this);
    }

    public MessageSender newMessageSender (JasBean env) throws TransportFailure 
    {
        return (newMessageSender ());
    }

    public void setMessageListener (MessageListener listener) throws TransportFailure
    {
        // Incoming messages are received by the server, so the listener is held there rather than
        // in this class.
        _server.setMessageListener (listener);
    }

    public MessageListener getMessageListener()
    {
        return _server.getMessageListener();
    }

    public TransportMessage createTransportMessage()
    {
        // Create a new Transport message and initialise it
        // with an empty envelope and an empty payload
        
        TransportMessage msg = new AclTransportMessage ();
        msg.setEnvelope (new AclEnvelope ());
        msg.setPayload (new AclPayload ());         
        return msg;
    }

    /**
     * Used by the Sender constructor to share the pooled outgoing channels.
     */
    protected ChannelManager getChannelManager()
    {
        return _channelMan;
    }
    
    // Local statics -----------------------------------
    private static synchronized String getUniqueString()
    {
        // Same scheme as in LocalMts with its own class-wide counter: current ms plus counter,
        // e.g. 5000 + 7 gives "5007".
        return (String.valueOf(System.currentTimeMillis() + _counter++));
    }
    
    // Local methods -----------------------------------
    private void stopServer() throws IOException
    {
        // Stop server and join the server thread
        //
        _server.setDying();
        
        try {
            // Waits at most 3000 ms; if the thread is still running then, close returns anyway.
            _serverThread.join (3000);
        }
        catch (InterruptedException ie) {
            Syslog.warn (this, "Interrupted while joining tcp thread");
        }
    }
    
    // Local variables ---------------------------------
    final Thread            _serverThread;
    final TcpServer         _server;
    final ChannelManager    _channelMan;
    
    /**
     * Shared by all TcpMts instances and advanced only in getUniqueString.
     */
    private static int _counter = 0;
}
