package org.meldeno.agent.service.directory;

import org.meldeno.agent.service.Service;

/**
 * Registers agent descriptions and finds them by their attributes.
 */
public interface AgentDirectoryService extends Service {

	/**
	 * Return a new empty description, to register or to search with.
	 */
	public AgentDescription createAgentDescription();

	public void register(AgentDescription desc) throws AlreadyRegisteredException, DirectoryFailure;

	public void deregister(AgentDescription desc) throws NotRegisteredException, DirectoryFailure;

	public void modify(AgentDescription desc) throws NotRegisteredException, DirectoryFailure;

	/**
	 * Return the descriptions holding every attribute of the template.
	 */
	public AgentDescription[] search(AgentDescription template) throws SearchException, DirectoryFailure;

	/**
	 * Return at most maxResults descriptions holding every attribute of the template.
	 */
	public AgentDescription[] search(AgentDescription template, int maxResults)
		throws SearchException, DirectoryFailure;
}
