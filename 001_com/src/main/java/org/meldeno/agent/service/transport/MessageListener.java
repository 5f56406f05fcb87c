package org.meldeno.agent.service.transport;

import org.meldeno.agent.TransportMessage;

/**
 * Is handed each incoming message.
 */
public interface MessageListener {

	public void receiveMessage(TransportMessage msg);
}
