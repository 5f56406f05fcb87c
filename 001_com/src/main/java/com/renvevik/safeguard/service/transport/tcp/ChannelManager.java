package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.meldeno.agent.Address;
import org.meldeno.agent.Locator;

class ChannelManager
{
    final Map _map = new HashMap();
    
    public ChannelManager() {}
 
    public synchronized void close()
    {
        // Close all outgoing channels and remove them
        // from the map
        
        Iterator it = _map.values().iterator();
        while (it.hasNext()) {
            SocketChannel ch = (SocketChannel) it.next();
            safeClose (ch);
        }
        _map.clear();
    }

    synchronized SocketChannel getChannel (Locator loc) throws IOException
    {
        // Get the address
        //
        InetSocketAddress addr = getSockAddress (loc);

        // Get an existing outgoing channel for this
        // InetSocketAddress
        //
        SocketChannel ch = (SocketChannel) _map.get (addr);
        if (ch == null) {
            ch = createChannel (addr);
            _map.put (addr, ch);
        }
        return ch;
    }

    synchronized void invalidateChannel (SocketChannel ch)
    {
        // Get the latest address from the channel
        //
        SocketAddress addr = ch.socket().getRemoteSocketAddress();
        
        // And remove it from the tcp channel manager
        // 
        _map.remove (addr);        
    }

    private SocketChannel createChannel (InetSocketAddress addr) 
        throws IOException
    {
        // Create a synchronous outgoing channel. client write
        // operations on the 'tcp' channel are SYNCHRONIZED.
        
        SocketChannel ch = SocketChannel.open();
        ch.configureBlocking (true);
        ch.connect (addr);
        ch.socket().setKeepAlive (true);
        return ch;
    }
    
    private void safeClose (SocketChannel ch) 
    {
        try {
            if (ch != null)
                ch.close();
        }
        catch (Exception ex) {
            Syslog.debug (this, "Error closing outgoing tcp channel", ex);
        }    
    }
    
    private static InetSocketAddress getSockAddress (Locator loc)
    {
        Address addr = loc.getAddressForProtocol ("tcp");
        return new InetSocketAddress (addr.getHost(), addr.getPort());
    }
}
