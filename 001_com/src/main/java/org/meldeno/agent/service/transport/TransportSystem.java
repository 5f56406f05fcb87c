package org.meldeno.agent.service.transport;

import org.meldeno.agent.Locator;
import org.meldeno.agent.service.Service;

/**
 * Sends and receives messages through the transport services of the agent system.
 */
public interface TransportSystem extends Service {

	/**
	 * Return a new locator holding one address of each transport service.
	 */
	public Locator newLocalLocator() throws TransportFailure;

	public MessageReceiver newMessageReceiver() throws TransportFailure;

	/**
	 * Return a sender that sends through the cheapest service supporting its locator.
	 */
	public MessageSender newMessageSender() throws TransportFailure;
}
