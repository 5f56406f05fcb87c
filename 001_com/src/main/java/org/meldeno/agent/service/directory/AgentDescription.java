package org.meldeno.agent.service.directory;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.JasBean;
import org.meldeno.agent.Locator;

/**
 * A directory entry: the agent's name, its locator and its attributes.
 */
public interface AgentDescription extends JasBean {

	public AgentName getAgentName();

	public void setAgentName(AgentName name);

	public Locator getLocator();

	public void setLocator(Locator locator);
}
