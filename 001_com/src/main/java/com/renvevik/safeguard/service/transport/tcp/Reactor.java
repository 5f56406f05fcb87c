package com.renvevik.safeguard.service.transport.tcp;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

public class Reactor
{
	public Reactor () throws IOException 
	{
	    _selector = Selector.open();
	}

	public void close() throws IOException 
	{
	    _selector.close();
	}
	
	public Selector getSelector () 
	{
	    return (_selector);
	}
	
	public int runEventLoop (long timeoutMs) throws IOException 
	{
	    int nEvents = _selector.select (timeoutMs);
	    
	    if (nEvents > 0) {
	        Set selected = _selector.selectedKeys();
	        Iterator it = selected.iterator();
	        
	        while (it.hasNext()) {
	        	SelectionKey selKey = (SelectionKey) it.next();
	            dispatch (selKey);
	        }
	        selected.clear();	        
	        return nEvents;
	    }
	    return nEvents;
	}

	/**
	 * Reactor Event dispatch method.
	 * <p>
	 * This method invokes the 'run' method on the client 
	 * Runnable object which is attached to the selection key  
	 * surfaced by the selector
	 * 
	 * @param selKey the selected key to dispatch
	 */
	private void dispatch (SelectionKey selKey) 
	{
	    if (!selKey.isValid())
	        return;
	    
	    Runnable r = (Runnable) selKey.attachment();
	    if (r != null) 
	        r.run();
	}
	 
    // Local variables ---------------------------------------------------------
    private final Selector _selector;
}
