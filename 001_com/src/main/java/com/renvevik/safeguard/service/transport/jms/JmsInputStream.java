/*
 * Reads a JMS BytesMessage one byte at a time as an InputStream, turning the message's end into -1
 * and other JMS errors into IOException.
 */
package com.renvevik.safeguard.service.transport.jms;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

public class JmsInputStream extends InputStream
{
    private BytesMessage _msg;
    
    public JmsInputStream(BytesMessage msg)
    {
        _msg = msg;
    }
    
    public int read() throws IOException
    {
        try
        {
            // The mask maps a signed byte such as -1 to 255, keeping real data in 0 to 255 apart
            // from the end-of-stream -1.
            return _msg.readByte() & 0xff;
        }
        catch (MessageEOFException e)
        {
            return -1;
        }
        catch (JMSException e)
        {
            throw new IOException("Read JMS message failed. " + e.getMessage());
        }
    }
    
    public void close() throws IOException
    {

    }
}
