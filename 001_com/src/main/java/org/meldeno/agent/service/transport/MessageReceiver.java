package org.meldeno.agent.service.transport;

import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;

/**
 * Receives the messages sent to a local locator.
 */
public interface MessageReceiver {

	/**
	 * Receive the messages sent to the given local locator.
	 */
	public void bindToLocalLocator(Locator locator) throws TransportFailure;

	/**
	 * Add a listener that is handed each message received.
	 */
	public void addMessageListener(MessageListener listener);

	/**
	 * Return the number of messages waiting.
	 */
	public int getNumberOfMessages() throws TransportFailure;

	/**
	 * Return the next message, waiting until one comes.
	 */
	public TransportMessage getMessage() throws TransportFailure, InterruptedException;

	public void close() throws TransportFailure;
}
