package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclBinaryEncoder;
import com.renvevik.safeguard.acl.AclTransportMessage;
import com.renvevik.utils.ByteStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.NotLocatableException;
import org.meldeno.agent.service.transport.TransportFailure;

public class Sender implements MessageSender
{
    public Sender (TcpMts service)
    {
        _service  = service;
        _channelMan = service.getChannelManager();
        _header    = new Header();
        _headerBuffer = ByteBuffer.allocate (Header.HEADER_SIZE);
    }

    public void bindToRemoteLocator (Locator locator) 
        throws NotLocatableException, TransportFailure 
    { 
        // No change in locator
        //
        if (_locator != null && _locator.equals (locator))
            return;
        
        // Is locator supported by this service.
        // We do not expect a TransportFailure to be thrown
        //
        if (!_service.isSupported (locator)) 
            throw new NotLocatableException ("Unsupported locator");
        
        // Locator must designate a 'tcp' address.
        // This is guaranteed by the isSupported() call
        //
        
        // Everything looks ok. Bind to locator AND
        // create a synchronous channel
        //
        try {
            _channel = _channelMan.getChannel (locator);
            _locator = locator;
        }
        catch (IOException se) {
            Syslog.debug (this, "tcp connect failed", se);
            throw new TransportFailure (se.getMessage());
        }
    }
    
    public Locator getRemoteLocator() throws TransportFailure
    {
        return (_locator);
    }
    
	public void sendMessage (TransportMessage message) 
        throws NotLocatableException, TransportFailure 
    {
	    bindToRemoteLocator (message.getReceiver());
	    try {
            writeMessage (message);
        }
        catch (IOException ioe) {
            handleWriteError (ioe);
            throw new TransportFailure ("tcp send failed", ioe);
        }
    }

    public TransportMessage createTransportMessage (Locator localLoc)
    {
        TransportMessage msg = _service.createTransportMessage();
        if (localLoc != null)
        	msg.setSender (localLoc);
        if (_locator != null)
            msg.setReceiver (_locator);

        return (msg);
    }

    public void close() throws TransportFailure
    {
        // Do not close the channel. Only
        // null known attributes
        //
        _channel = null;
        _locator = null;
    }

    private void handleWriteError (IOException ioe)
    {
        ioe.printStackTrace();
        
        // Invalidate outgoing channel and the 
        // last known locator 
        
        _channelMan.invalidateChannel (_channel);
        _channel = null;
        _locator = null;
    }
    
    private void writeMessage (TransportMessage msg) throws IOException
	{
    	ByteStream stream = new ByteStream();
        AclBinaryEncoder encoder = new AclBinaryEncoder (stream);
        encoder.encode ((AclTransportMessage) msg);
        
        _header.setEncoding (encoder.getEncoding());
        _header.setDataSize (stream.size());
        
        _header.writeToBuffer (_headerBuffer);
        _headerBuffer.flip();
        
        ByteBuffer dataBuffer = ByteBuffer.wrap (stream.getBytes(), 0, stream.size());
        
        // Here we synchronize on the channel object... 
        // Of course, there is performance degradation,
        // BUT we guarantee frame exclusive delivery.
        
        synchronized (_channel) {
            _channel.write (_headerBuffer);
            _channel.write (dataBuffer);
        }
        _headerBuffer.clear();
        
    }
    
    // Local variables ---------------------------------
    final TcpMts          _service;
    final ChannelManager  _channelMan;
    SocketChannel   _channel;
    Locator         _locator;

    final ByteBuffer        _headerBuffer;
    final Header            _header;
	
}
