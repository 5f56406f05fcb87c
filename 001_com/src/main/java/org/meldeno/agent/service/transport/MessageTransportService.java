package org.meldeno.agent.service.transport;

import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.Service;

/**
 * Carries messages over one protocol.
 */
public interface MessageTransportService extends Service {

	/**
	 * Return the cost of sending through this service; the cheapest service is used first.
	 */
	public int getCost();

	/**
	 * Can this service reach the locator?
	 */
	public boolean isSupported(Locator locator) throws TransportFailure;

	/**
	 * Return a new locator holding an address of this service.
	 */
	public Locator newLocalLocator() throws TransportFailure;

	/**
	 * Return a new local locator when the PROTOCOL of env names this service, else null.
	 */
	public Locator newLocalLocator(JasBean env) throws TransportFailure;

	public MessageSender newMessageSender() throws TransportFailure;

	public MessageSender newMessageSender(JasBean env) throws TransportFailure;

	/**
	 * Set the listener that is handed each message this service receives.
	 */
	public void setMessageListener(MessageListener listener) throws TransportFailure;

	public MessageListener getMessageListener();

	/**
	 * Return a new message with an empty envelope and payload.
	 */
	public TransportMessage createTransportMessage();

	/**
	 * Release the resources of this service.
	 */
	public void close();
}
