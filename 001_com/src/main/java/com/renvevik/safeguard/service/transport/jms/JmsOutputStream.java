/*
 * Writes each byte straight into a JMS BytesMessage, so the caller can fill a message through an
 * OutputStream and send it afterwards.
 */
package com.renvevik.safeguard.service.transport.jms;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public class JmsOutputStream extends OutputStream
{
    private BytesMessage _msg;
    
    public JmsOutputStream(BytesMessage msg)
    {
        _msg = msg;
    }
    
    public void write(int b) throws IOException
    {
        try
        {
        	// The cast keeps the low 8 bits, so 321 is written as 65.
        	_msg.writeByte((byte)b);
        }
        catch (JMSException e)
        {
        	throw new IOException("Write JMS message failed. " + e.getMessage());
        }
    }
    
    /**
     * close and flush do nothing, because every byte is already in the message.
     */
    public void close() throws IOException
    {
    	
    }
    
    public void flush() throws IOException
    {
    	
    }
}
