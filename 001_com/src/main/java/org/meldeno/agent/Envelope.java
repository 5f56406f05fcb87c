package org.meldeno.agent;

/**
 * Envelope is-a JasBean used to get from one point to another.
 * An envelope is typically contained within a TransportMessage.
 */
public interface Envelope extends JasBean {
	
	/**
	 * Get the sender of this envelope.
	 */
	public Locator getSender();
	
	/**
	 * Set the sender of this envelope.
	 */
	public void setSender(Locator sender);
	
	/**
	 * Get the receiver of this envelope.
	 */
	public Locator getReceiver();
	
	/**
	 * Set the receiver of this envelope.
	 */
	public void setReceiver(Locator receiver);
	
	/**
	 * Convert to serialized format.
	 */
	public void serialize(JasSerializer e) throws JasException;
}
