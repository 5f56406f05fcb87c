package com.renvevik.safeguard.acl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Test {@link AclCodecFactory}.
 * <p>
 * Factory should be able to create encoders and decoders based on the explicit
 * encoding information. If no en/coder can be created for specified encoding,
 * factory should throw runtime exception. In case of valid inputs factory
 * should create en/coder object which is never null.
 */
public class AclCodecFactoryTest extends TestCase {
	
	public AclCodecFactoryTest(String name) {
		super(name);
	}
	
	public static void main(java.lang.String[] args) {
		TestRunner.run(AclCodecFactoryTest.class);
	}
	
	public void testCreateEncoder() {
		AclCodecFactory f = AclCodecFactory.getInstance();
		AclEncoder e = f.createEncoder(new ByteArrayOutputStream(),
			AclEncoding.BINARY);
		assertNotNull("bin encoder", e);
		
		try {
			f.createEncoder(new ByteArrayOutputStream(), (short)167);
		} catch (IllegalArgumentException ex) {
			return; // test passed
		}
		fail("Factory created encoder for unknown encoding");
	}

	public void testCreateDecoder() {
		byte[] arr = new byte[200];
		AclCodecFactory f = AclCodecFactory.getInstance();
		AclDecoder d = f.createDecoder(new ByteArrayInputStream(arr),
			AclEncoding.BINARY);
		assertNotNull("bin decoder", d);
		
		try {
			f.createDecoder(new ByteArrayInputStream(arr), (short)167);
		} catch (IllegalArgumentException ex) {
			return;
		}
		fail("Factory created decoder for unknown encoding");
	}

}
