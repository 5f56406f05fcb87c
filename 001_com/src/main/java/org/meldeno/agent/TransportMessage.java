package org.meldeno.agent;

/**
 * TransportMessage is-a JasBean.  It contains a
 * Locator for the sender and the receiver, an envelope
 * and a Payload.
 * A TransportMessage can be used by
 * an agent system instance to forward messages from one point
 * to another, where details of the receiving and sending systems
 * are abstracted.
 */
public interface TransportMessage extends JasBean {
	
	/**
	 * Get the Locator for this TransportMessage sender.
	 */
	public Locator getSender();
	
	/**
	 * Set the Locator for this TransportMessage sender.
	 */
	public void setSender(Locator sender);
	
	/**
	 * Get the Locator for this TransportMessage receiver.
	 */
	public Locator getReceiver();
	
	/**
	 * Set the Locator for this TransportMessage receiver.
	 */
	public void setReceiver(Locator receiver);
	
	/**
	 * Get the Envelope for this TransportMessage.
	 */
	public Envelope getEnvelope();
	
	/**
	 * Set the Envelope for this TransportMessage.
	 */
	public void setEnvelope(Envelope envelope);
	
	/**
	 *  Get the Payload, if any, for this TransportMessage.
	 */
	public Payload getPayload();
	
	/**
	 * Set the Payload, if any, for this TransportMessage.
	 */
	public void setPayload(Payload payload);
	
	/**
	 * Convert to serialized format.
	 */
	public void serialize(JasSerializer e) throws JasException;
}
