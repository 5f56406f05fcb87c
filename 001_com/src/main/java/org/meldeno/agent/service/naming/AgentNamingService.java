package org.meldeno.agent.service.naming;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.service.Service;

/**
 * Gives names to agents.
 */
public interface AgentNamingService extends Service {

	/**
	 * Return a new unique agent name.
	 */
	public AgentName createAgentName();
}
