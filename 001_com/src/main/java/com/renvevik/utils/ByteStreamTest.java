package com.renvevik.utils;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit testcases for ByteStream
 */
public class ByteStreamTest extends TestCase
{
	/**
	 * Construct this object with a name
	 */
	public ByteStreamTest(String name)
	{
		super(name);
	}

	/**
	 * Make a main method that uses the
	 * text GUI to run JUnit.
	 */
	public static void main(String args[])
	{
		TestRunner.run(ByteStreamTest.class);
	}

	/**
	 * Caution - magic here!
	 * Make a suite of testcases out of all methods that
	 * begin with the word "test".
	 */
	public static Test suite()
	{
		return new TestSuite(ByteStreamTest.class);
	}

	/**
	 * Test getBytes().  Ensure that any data written into the
	 * stream is available in byte array.
	 */
	public void testGetBytes() throws IOException {
		int len = 10;
		ByteStream b = new ByteStream(len);
		// Nothing has been written, so the length is just the requested capacity of 10.
		Assert.assertEquals("Array size", b.getBytes().length, len);

		// The default capacity is 32, and writing 100 bytes grows it to max(64, 100) = 100, so the
		// length check below matches exactly.
		ByteStream b2 = new ByteStream();
		byte[] arr = new byte[100];
		for (int i = 0; i < arr.length; i++) {
			// Values 0 to 99 fit in a byte without wrapping.
			arr[i] = (byte)i;
		}
		b2.write(arr);
		byte[] arrOut = b2.getBytes();
		Assert.assertEquals("Arr length", arrOut.length, arr.length);
		for (int i = 0; i < arr.length; i++) {
			Assert.assertEquals("Arr [" + i + "] ", arrOut[i], arr[i]);
		}
	}
}
