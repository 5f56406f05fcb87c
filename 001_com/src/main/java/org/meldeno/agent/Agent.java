package org.meldeno.agent;

/**
 * Agent runs locally or remotely and is managed by an underlying
 * AgentSystem.  Agent support is dependent on the runtime agent
 * system with which this Agent was started.
 */

public interface Agent {

	/**
	 * Initialize this agent with its name and agent system. If
	 * initialization fails, this method must throw a JasException
	 * that includes useful information (ie: cause).
	 */
	public void init(AgentName name, AgentSystem system) throws JasException;

	/**
	 * Run this agent.  This is where your agent will "do its thing."
	 */
	public void run();
	
	/**
	 * Destroy this agent and clean up its resources.
	 */
	public void destroy();

	/**
	 * Request that this agent stops itself. Use this to tell a currently
	 * running agent to stop.
	 */
	public void stop();
}
