package org.meldeno.agent;

/**
 * Exception thrown when an Agent cannot be created
 */
public class AgentCreationException extends JasException {
	public AgentCreationException(String msg) {
		super(msg);
	}
	/**
	 * JasException keeps the cause and appends it to getMessage().
	 */
	public AgentCreationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
