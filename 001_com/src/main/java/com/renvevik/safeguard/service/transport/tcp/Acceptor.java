package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class Acceptor implements Runnable 
{
	public Acceptor (Selector sel, ServerSocketChannel ssc, Processor p) throws IOException 
	{
		_processor		= p;
		_selector 		= sel;
		_serverChannel  = ssc;
		
		_acceptKey = _serverChannel.register (_selector, SelectionKey.OP_ACCEPT, this);
	}

	public void close() throws IOException   
	{
		_acceptKey.cancel();
		_acceptKey.attach (null);
		_serverChannel.close();
	}
	
	public int getPort() 
	{
		return _serverChannel.socket().getLocalPort();    
	}

	/**
	 * TCP Acceptor dispatch method invoked by the Reactor.
	 * <p>
	 * This method gets invoked when the selector signals an I/O ready state in 
	 * its monitored channel AND the key matched the OP_ACCEPT interest.  
	 * 
	*/
	public void run() 
	{
		try {
			SocketChannel sc = _serverChannel.accept();
			if (sc != null) 
				new ReadHandler (_selector, sc, _processor);
		}
		catch (IOException ex) {
			Syslog.debug (this, "Tcp acceptor error", ex);		
		}
	}
	
	// Local variables -----------------------------------------------------
	
	private final SelectionKey       _acceptKey;
	private final Processor			 _processor;
	private final Selector           _selector;
	private final ServerSocketChannel _serverChannel;
}
