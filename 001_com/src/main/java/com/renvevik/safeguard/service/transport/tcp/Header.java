/*
 * Defines the fixed 12-byte frame header of the TCP transport. Sender fills in encoding and data
 * size and writes the header before each encoded message. ReadHandler reads it back to learn how
 * many body bytes follow and which decoder to use.
 */
package com.renvevik.safeguard.service.transport.tcp;

import java.io.IOException;
import java.nio.ByteBuffer;

class Header
{
        /**
         * Written first in each header; readFromBuffer rejects any frame whose first short
         * differs.
         */
        final static short VERSION       = 0x6a01;
        /**
         * 2 bytes version + 4 header size + 2 encoding + 4 data size = 12. This value is also sent
         * in every header and checked on read.
         */
        final static int   HEADER_SIZE   = 12;
        
        public Header()
        {
        }
        
        public int getDataSize()
		{
		    return _dataSize;
		}

		public short getEncoding()
		{
		    return _encoding;
		}

		public void setDataSize (int size)
		{
		    if (size < 0) 
		        throw new IllegalArgumentException ("Negative data size");
		    _dataSize = size;
		}

		public void setEncoding (short enc)
		{
		    _encoding = enc;
		}

		/**
		 * Needs 12 bytes remaining, read in ByteBuffer's default big-endian order and in the same
		 * field order as writeToBuffer. A failed check throws IOException with the buffer position
		 * already advanced.
		 */
		public void readFromBuffer (ByteBuffer bb) throws IOException
		{
		    // Header layout: version (short), header size (int),
		    // encoding (short), data size (int)
		    
		    short version = bb.getShort();
		    if (version != VERSION)
		        throw new IOException ("Unrecognized header version");

		    int headerSize = bb.getInt();
		    if (headerSize != HEADER_SIZE)
		    	throw new IOException ("Data corrupt. Invalid header size");
		    
		    _encoding = bb.getShort(); 
		    _dataSize = bb.getInt();
		    if (_dataSize<0) 
		    	throw new IOException ("Data corrupt. Negative data size");
		}

		public void writeToBuffer (ByteBuffer bb) throws IOException
		{
		    bb.putShort (VERSION);
		    bb.putInt   (HEADER_SIZE);
		    bb.putShort (_encoding);
		    bb.putInt   (_dataSize);
		}
		
		/**
		 * E.g. a 100-byte body gives 112 bytes on the wire.
		 */
		public int getTotalMessageSize()
		{
			return HEADER_SIZE + _dataSize;
		}
		
        // Local variables ---------------------------------        
        private short   _encoding;
        private int     _dataSize;
};
