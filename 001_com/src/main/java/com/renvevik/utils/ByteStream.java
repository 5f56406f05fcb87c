package com.renvevik.utils;

import java.io.ByteArrayOutputStream;

/**
 * Data sink that makes available the
 * underlying byte array data written
 * to it.
 */
public class ByteStream extends ByteArrayOutputStream {

	/**
	 * Construct a byte stream.
	 */
	public ByteStream() {
		super();
	}
	
	/**
	 * Construct a byte stream with a specified initial buffer size.
	 */
	public ByteStream(int size) {
		super(size);
	}
	
	/**
	 * Get the byte array written to this stream.
	 */
	public byte[] getBytes() {
		// This is the internal buffer, so its length is the capacity; only the first size() bytes
		// were written.
		return buf;	// protected
	}
}
