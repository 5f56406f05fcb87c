package com.renvevik.safeguard.acl;

import java.io.IOException;

/**
 * Push ACL message into output stream.
 */
public interface AclEncoder {

	/**
	 * Encode ACL transport message and push it to output stream.
	 */
	void encode(AclTransportMessage msg) 
	throws IOException;

	/**
	 * Get constant representing encoding.
	 * @see AclEncoding
	 */
	short getEncoding();

}
