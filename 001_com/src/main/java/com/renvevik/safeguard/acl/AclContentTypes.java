package com.renvevik.safeguard.acl;

/**
 * List or recognized content types.
 */
public interface AclContentTypes {
	
	/** 
	 * Content is simple string.
	 */
	String TEXT = "text";

	/** 
	 * Content is java serializable object.
	 */
	String JAVA_SERIALIZABLE = "java/serializable";

	/** 
	 * Content is array of bytes.
	 */
	String BINARY = "binary";

}
