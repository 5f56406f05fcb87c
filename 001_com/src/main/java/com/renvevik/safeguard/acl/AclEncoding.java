package com.renvevik.safeguard.acl;

/**
 * Constants for message encoding.
 */
public final class AclEncoding {

	/** Binary message encoding (ACL transport version 2) */
	public static final short BINARY = 1;
	
	/** Default encoding */
	public static final short DEFAULT = BINARY;

}
