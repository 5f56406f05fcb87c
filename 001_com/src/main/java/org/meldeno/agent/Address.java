package org.meldeno.agent;

/**
 * Instances are used as hash keys, so equals and hashCode must both come only from the JasBean
 * keys, and equal addresses must hash alike.
 */
public interface Address {
	/**
	 * Return the protocol scheme used to access this address.
	 * The result must be non-null.
	 * @see java.net.URL#getProtocol()
	 */
	public String getProtocol();
	/**
	 * Return the machine host, domain name server address, or IP,
	 * for this address. The result must be non-null.
	 * @see java.net.URL#getHost()
	 */
	public String getHost();
	/**
	 * Return the port number for this address.
	 * @see java.net.URL#getPort()
	 */
	public int getPort();
	/**
	 * Return the path part of this address. The result must be non-null.
	 * @see java.net.URL#getPath()
	 */
	public String getPath();
	/**
	 * Convert to serialized format.
	 */
	public void serialize(JasSerializer e) throws JasException;
	/**
	 * Return hash code, implemented for use as hash key.
	 * Must be defined as a value derived from the JasBean
	 * keys within this object.
	 */
	int hashCode();
	/**
	 * Return whether this object is equal to another.
	 * Must determine equality based entirely on the JasBean
	 * keys within this object.
	 */
	boolean equals(Object o);
	/**
	 * Return as a string, in URL format.
	 */
	public String toString();
}
