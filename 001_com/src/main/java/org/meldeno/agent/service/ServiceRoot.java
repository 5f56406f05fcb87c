package org.meldeno.agent.service;

import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.naming.AgentNamingService;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * Gives access to the services of an agent system.
 */
public interface ServiceRoot {

	/**
	 * Return the directory service.
	 */
	public AgentDirectoryService getAgentDirectoryService();

	/**
	 * Return the naming service.
	 */
	public AgentNamingService getAgentNamingService();

	/**
	 * Return the transport system.
	 */
	public TransportSystem getTransportSystem();

	/**
	 * Return the service held under the given service interface, or null.
	 */
	public Service getService(Class serviceIFace) throws ServiceException, ServiceFailure;

	/**
	 * Return the service described by the given properties.
	 */
	public Service getService(ServiceProperties props) throws ServiceException, ServiceFailure;
}
