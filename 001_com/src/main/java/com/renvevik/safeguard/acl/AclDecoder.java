package com.renvevik.safeguard.acl;

import java.io.IOException;

/**
 * Obtain ACL message from input stream.
 */
public interface AclDecoder {

	/**
	 * Decode next ACL message from input stream.
	 */
	AclTransportMessage decode() 
	throws IOException;

	/**
	 * Get constant representing encoding. For possible values
	 * @see AclEncoding
	 */
	short getEncoding();
}
