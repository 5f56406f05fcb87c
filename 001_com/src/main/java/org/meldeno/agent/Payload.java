package org.meldeno.agent;

import java.io.Serializable;

/**
 * Payload is-a JasBean often contained within a TransportMessage.
 * Is-a informational container that has a content type
 * used to indicate contents of the payload.
 */
public interface Payload extends JasBean {

	/**
	 * Return the message as an object.
	 */
	public Object getMessage();

	/**
	 * Set the message object for this Payload.
	 */
	public void setMessage(Serializable stuff);

	/**
	 * A String argument picks this overload over the Serializable one because String is more
	 * specific.
	 */
	public void setMessage(String text);

	/**
	 * Set the message byte[].
	 */
	public void setMessage(byte[] msg);


	/**
	 * Get the content type of the message
	 */
	public String getContentType();
	
	/**
	 * Convert to serialized format.
	 */
	public void serialize(JasSerializer e) throws JasException;
}
