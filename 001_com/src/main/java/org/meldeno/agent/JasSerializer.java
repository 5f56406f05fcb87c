package org.meldeno.agent;

/**
 * JasSerializer is a visitor used to navigate over a structure of 
 * JasBean objects and convert them to serialized format.
 * @see JasBeanVisitor
 */
public interface JasSerializer extends JasBeanVisitor {
	/**
	 * Serialize an agent name.
	 */
	public void serialize(AgentName agentName) throws JasException;
	/**
	 * Serialize a locator.
	 */
	public void serialize(Locator locator) throws JasException;
	/**
	 * Serialize an address.
	 */
	public void serialize(Address address) throws JasException;
	/**
	 * Serialize a transport message.
	 */
	public void serialize(TransportMessage msg) throws JasException;
	/**
	 * Serialize a payload.
	 */
	public void serialize(Payload payload) throws JasException;
	/**
	 * Serialize an envelope.
	 */
	public void serialize(Envelope e) throws JasException;
	/**
	 * Serialize a JasBean.
	 */
	public void serialize(JasBean n) throws JasException;
}
