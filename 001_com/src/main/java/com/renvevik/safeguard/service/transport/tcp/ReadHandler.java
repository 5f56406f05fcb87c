package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.acl.AclCodecFactory;
import com.renvevik.safeguard.acl.AclDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A generic NIO server-side read-handler class.
 * <p>
 * These read handlers are registered with the service reactor so they 
 * become notified of read-ready socket events. Read operations are 
 * executed, without blocking, as the socket channel gets signalled 
 * by the reactor. 
 * <p>
 * A decoded TransportMessage is forwarded to the 
 * registered Processor for processing.
 * @todo
 *      Clean up the synchronous frame-based protocol for reading. A state  
 *      machine can be used.
 */
class ReadHandler implements Runnable
{
    public ReadHandler (Selector sel, SocketChannel ch, Processor p) throws IOException 
    {
        _selector = sel;
        _channel  = ch;
        _processor = p;
        
        _channel.configureBlocking (false);
        _channel.socket().setKeepAlive (true);
        
        _header = new Header();
        _headerBuffer = ByteBuffer.allocate (Header.HEADER_SIZE);

        _key = _channel.register (_selector, SelectionKey.OP_READ, this);
        _selector.wakeup();
    }
    
	public void close() throws IOException 
	{
	    _key.cancel();
	    _key.attach (null);
	    _channel.close();
	}
	
    public void run() 
    {
        try {
            if (!_isHeaderOk) 
                readHeader();
            else 
                readBody();
        }
        catch (IOException ioe) {
            try {    
            	Syslog.debug (this, "Client channel error", ioe);
                close();
            }
            catch (IOException closeEx) {
                Syslog.error (this, "Socket channel closed failed", closeEx);
            }
        }
    }

    private void readHeader() throws IOException 
    {
        int bytesRead = _channel.read (_headerBuffer);
        if (bytesRead > 0) {
            if (_headerBuffer.remaining() == 0) 
                processHeader();
        }
        else {
            if  (bytesRead == -1) 
                close();
        }
    }

    private void readBody () throws IOException
    {
        growDataBuffer();
        int bytesRead = _channel.read (_dataBuffer);
        
        if (bytesRead > 0) {
            if (_dataBuffer.position() == _header.getDataSize()) 
    	        processMessage();
        }
        else {
            if (bytesRead == -1) {
            	Syslog.debug (this, "Unexpected EOF read. Closing connection");
                close();                
            }
        }
    }
    
    private void processHeader() throws IOException
    {
        // Read the header from the buffer
        // create a data buffer that grows up to the size read
        // as the data arrives
        
        _headerBuffer.flip();
        _header.readFromBuffer (_headerBuffer);
        
        _isHeaderOk = true;
        int initial = Math.max (1, _channel.socket().getReceiveBufferSize());
        _dataBuffer = ByteBuffer.allocate (Math.min (_header.getDataSize(), initial));
    }

    private void growDataBuffer()
    {
        int size = _header.getDataSize();
        if (_dataBuffer.remaining() == 0 && _dataBuffer.position() < size) {
            int newCapacity = (int) Math.min ((long) size, 2L * _dataBuffer.capacity());
            ByteBuffer grown = ByteBuffer.allocate (newCapacity);
            _dataBuffer.flip();
            grown.put (_dataBuffer);
            _dataBuffer = grown;
        }
    }
        
    private void processMessage () throws IOException
    {        
        // Assemble and process the message
        //
        _dataBuffer.flip();
        
        AclCodecFactory factory = AclCodecFactory.getInstance();
        AclDecoder decoder = factory.createDecoder (new ByteArrayInputStream (_dataBuffer.array()),  
                                                    _header.getEncoding());
        
        _processor.process (decoder.decode());
        
        // Prepare for next read
        //
        reset();
    }
    
    private void reset()
    {
        // _dataBuffer is no longer needed at this
        // point AND will be GC'ed. Remember the selector
        // is not blocking for read operations on that stream
        
        _dataBuffer = null;
        _headerBuffer.clear();
        _isHeaderOk = false;
    }

    private String dumpBuffer (ByteBuffer bb)
    {
        byte[] b = bb.array();
        
        int from = bb.position();
        int to   = bb.limit();
        
        StringBuffer sb = new StringBuffer (to - from + 1);
        for (int idx=from; idx<to; idx++)
            sb.append ((char) b[idx]);
        return sb.toString();
    }
    
	// ReadHandler class local variables and attributes -------------
	
	final Selector		    _selector;
	final SocketChannel 	_channel;
	final SelectionKey		_key;
	final ByteBuffer        _headerBuffer;
    final Header            _header;
    final Processor         _processor;
    
    // Current 'data input' reading state
    
    ByteBuffer              _dataBuffer;
    boolean                 _isHeaderOk; 
}
