/*
 * Routing envelope holding sender and receiver locators alongside the attributes inherited from
 * JasBeanImpl; the binary codec writes and reads the sender before the receiver.
 */
package com.renvevik.safeguard.acl;

import com.renvevik.safeguard.JasBeanImpl;

import org.meldeno.agent.Envelope;
import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;
import org.meldeno.agent.Locator;

/**
 * Message envelope describing routing.
 */
public class AclEnvelope extends JasBeanImpl implements Envelope {

	private Locator _sender;
	private Locator _receiver;

	public AclEnvelope() {
	}

	/**
	 * Get locator identifying message sender.
	 */
	public Locator getSender() {
		return _sender;
	}

	/**
	 * Set locator identifying message sender.
	 */
	public void setSender(Locator sender) {
		_sender = sender;
	}

	/**
	 * Get receiver locator.
	 */
	public Locator getReceiver() {
		return _receiver;
	}

	/**
	 * Set receiver locator.
	 */
	public void setReceiver(Locator receiver) {
		_receiver = receiver;
	}

	public void serialize(JasSerializer serializer) 
	throws JasException {
		serializer.serialize(this);
	}

	/**
	 * Any Envelope implementation can compare equal here, not only AclEnvelope.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Envelope))
			return false;
		return equals((Envelope)o);
	}
	
	/**
	 * Compares sender, then receiver, through the inherited two-argument helper, and only then
	 * defers to the inherited bean comparison; the first mismatch returns false.
	 */
	public boolean equals(Envelope e) {
		if (e == this)
			return true;
		if (!equals(_sender, e.getSender()))
			return false;
		if (!equals(_receiver, e.getReceiver()))
			return false;
		return super.equals(e);
	}

}
