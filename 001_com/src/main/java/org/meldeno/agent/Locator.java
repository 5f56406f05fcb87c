package org.meldeno.agent;

import java.util.List;

/**
 * A Locator is-a JasBean used to identify one or more 
 * communication addresses at which communication with a 
 * destination (typically a remote AgentSystem) can be achieved.  
 */
public interface Locator extends JasBean {
	
	/**
	 * Get the Address objects in the locator
	 */
	public List getAddressList();

	/**
	 * Set the Address objects in the locator
	 */
	public void setAddressList(List addresses);
	
	/**
	 * Get address for protocol
	 */
	Address getAddressForProtocol(String protocol);
	
	/**
	 * Is protocol supported
	 */
	boolean isProtocolSupported(String protocol);
	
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
}
