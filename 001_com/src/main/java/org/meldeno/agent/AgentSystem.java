package org.meldeno.agent;

import org.meldeno.agent.service.ServiceRoot;

/**
 * Manages Agents within this JVM.
 */
public interface AgentSystem {

	/**
	 * Return the ServiceRoot that created this instance.
	 */
	public ServiceRoot getServiceRoot();
	
	/**
	 * Shut down the agent system and all the agents it manages.
	 */
	public void shutdown();
	
	/**
	 * Begin execution of the specified agent by invoking
	 * the new instance's init method. The incoming className must refer to
	 * a class file available through this agent systems classpath.
	 */
	public AgentName startAgent(String className) throws AgentCreationException;

	/**
	 * Begin execution of the specified agent object by invoking
	 * its init method.
	 */
	public AgentName startAgent(Agent newAgent) throws AgentCreationException;
	
	/**
	 * Remove the specified agent from our set of managed agents. Use this after the 
	 * agent is no longer needed or has been shutdown.
	 */
	public void removeAgent(AgentName agentName); 
	
	/**
	 * Block until all hosted agents have terminated.
	 * @throws InterruptedException if a thread blocked here is interrupted.
	 */
	public void waitForAllAgents() throws InterruptedException; 
}
