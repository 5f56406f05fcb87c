package org.meldeno.agent.service;

/**
 * A service held by the agent system, keyed by the interface it gives.
 */
public interface Service {

	/**
	 * Return the service interface under which this service is held.
	 */
	public Class getServiceClass();

	/**
	 * Return the properties of this service.
	 */
	public ServiceProperties getProperties() throws ServiceException, ServiceFailure;

	/**
	 * Set the properties of this service.
	 */
	public void setProperties(ServiceProperties props) throws ServiceException, ServiceFailure;
}
