package com.renvevik.safeguard.acl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * ACL en/coder factory.
 * <p>
 * Use factory to create en/coder implementation according to encoding in the
 * request or response.
 * @see AclDecoder#getEncoding()
 * @see AclEncoder#getEncoding()
 */
public class AclCodecFactory {

	/**
	 * Instance to use.
	 */
	public static AclCodecFactory getInstance() {
		return _instance;
	}

	/**
	 * Create encoder associated with given message en/coding.
	 */
	public AclEncoder createEncoder(OutputStream os, short encoding) {
		switch (encoding) {
		case AclEncoding.BINARY:
			return new AclBinaryEncoder(os);
		default:
			throw new IllegalArgumentException(
			"Unsupported message encoding (" + encoding + ")");
		}
	}

	/**
	 * Create decoder associated with given message en/coding.
	 */
	public AclDecoder createDecoder(InputStream is, short encoding) {
		switch (encoding) {
		case AclEncoding.BINARY:
			return new AclBinaryDecoder(is);
		default:
			throw new IllegalArgumentException(
			"Unsupported message encoding (" + encoding + ")");
		}
	}

	private AclCodecFactory() {
	}

	private static final AclCodecFactory _instance = new AclCodecFactory();
}
