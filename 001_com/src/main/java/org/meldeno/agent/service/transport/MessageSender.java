package org.meldeno.agent.service.transport;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;

/**
 * Sends messages to the agent at a remote locator.
 */
public interface MessageSender {

	/**
	 * Bind this sender to the given remote locator.
	 */
	public void bindToRemoteLocator(Locator locator) throws NotLocatableException, TransportFailure;

	/**
	 * Return the locator this sender is bound to, or null.
	 */
	public Locator getRemoteLocator() throws TransportFailure;

	/**
	 * Send the message to its receiver locator.
	 */
	public void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure;

	/**
	 * Return a new message from the given local locator to the bound locator.
	 */
	public TransportMessage createTransportMessage(Locator localLoc);

	public void close() throws TransportFailure;
}
