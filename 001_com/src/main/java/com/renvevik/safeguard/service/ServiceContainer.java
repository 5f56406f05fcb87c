package com.renvevik.safeguard.service;

import com.renvevik.log.Syslog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.naming.AgentNamingService;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * <p>
 * ServiceContainer is a container for loading, accessing and organizing
 * the services held by an agent system. Services must be loaded into the
 * container or the container will be empty.
 * </p>
 *
 * <p>
 * The container has reference to the three mandatory Agent Services; namely
 * the Naming Service, the Directory Service and the Transport System. Methods
 * for loading services can be found in the ServiceLoader class.
 * </p>
 */
public class ServiceContainer implements ServiceRoot {


    //data

    /**
     * Internal map of services keyed by service class.
     */
    private final Map _serviceMap = new Hashtable();


    //constructors

    protected ServiceContainer() {
    }


    //accessors

    public AgentDirectoryService getAgentDirectoryService() {
        // Returns null when no directory service was added.
        return (AgentDirectoryService) _serviceMap.get( AgentDirectoryService.class );
    }

    public AgentNamingService getAgentNamingService() {
        return (AgentNamingService) _serviceMap.get( AgentNamingService.class );
    }

    public TransportSystem getTransportSystem() {
        return (TransportSystem) _serviceMap.get( TransportSystem.class );
    }

    public Service getService( Class serviceIFace )
        throws ServiceException, ServiceFailure {

        // Services are keyed by the class from getServiceClass, so lookups must pass that exact
        // interface. A null argument makes Hashtable throw NullPointerException.
        return (Service) _serviceMap.get( serviceIFace );
    }

    public Service getService( ServiceProperties props )
        throws ServiceException, ServiceFailure {

        throw new RuntimeException( "Not yet implemented" );
    }



    //operations

    protected void addService( Service s ) {
        // A later service with the same service class replaces the earlier one. Hashtable rejects
        // a null key, so getServiceClass must not return null.
        _serviceMap.put( s.getServiceClass(), s );
    }

    public synchronized void shutdown() {

        // Every ServiceObject is closed before the map is emptied. Other services are only dropped
        // from the map, with no close call.
        Iterator iServices = _serviceMap.values().iterator();

        while ( iServices.hasNext() ) {
            Service service = (Service) iServices.next();
            disposeService( service );
        }

        _serviceMap.clear();
    }

    /**
     * Only ServiceObject has close(), so other Service types need no teardown here.
     */
    private void disposeService( Service s ) {
        if ( s instanceof ServiceObject ) {
            Syslog.debug( this, "Shutting down service " + s.getClass().getName() );
            ServiceObject sObj = (ServiceObject) s;
            sObj.close();
        }
    }

}
