package com.renvevik.safeguard.service;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.service.spi.ServiceFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.meldeno.agent.JasException;
import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.naming.AgentNamingService;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * Builds a ServiceContainer from ServiceProperties. Each factory class name is read from its key,
 * falling back to the DEF_ constants.
 */
public class ServiceLoader implements ServiceConstants {

    //data

    private ServiceProperties _props;


    //constructors

    public ServiceLoader( ServiceProperties properties ) {
        _props = properties;
    }


    //operations

    /**
     * Loads all the services needed by the Agentsystem from the defined
     * service factories.
     *
     * @return a container holding the loaded services
     */
    public ServiceContainer loadServices()
        throws ServiceException, ServiceFailure {

        // The mandatory services load in the order naming, directory, transport. The first failure
        // propagates and no container is returned. Custom services load only after all three
        // succeed.
        ServiceContainer sc = new ServiceContainer();

        // load mandatory services in order
        sc.addService( loadNamingService() );
        sc.addService( loadDirectoryService() );
        sc.addService( loadTransportSystem() );

        // load custom services
        loadCustomServices( sc );

        return sc;
    }




    private AgentNamingService loadNamingService()
        throws ServiceException, ServiceFailure {

        String namingFactory = (String) _props.get( NAMING_SERVICE_FACTORY_KEY );
        if ( namingFactory == null ) {
            namingFactory = DEF_NAMING_SERVICE_FACTORY_CLASS;
        }


        // If the factory returns a service of another type, this cast throws ClassCastException
        // outside loadService's handlers.
        return (AgentNamingService) loadService( namingFactory, _props );
    }

    private AgentDirectoryService loadDirectoryService()
        throws ServiceException, ServiceFailure {

        String dirFactory = (String) _props.get( DIRECTORY_SERVICE_FACTORY_KEY );
        if ( dirFactory == null ) {
            dirFactory = DEF_DIRECTORY_SERVICE_FACTORY_CLASS;
        }


        return (AgentDirectoryService) loadService( dirFactory, _props );
    }

    private TransportSystem loadTransportSystem()
        throws ServiceException, ServiceFailure {

        String transFactory = (String) _props.get( TRANSPORT_SYSTEM_FACTORY_KEY );
        if ( transFactory == null ) {
            transFactory = DEF_TRANSPORT_SYSTEM_FACTORY_CLASS;
        }

        return (TransportSystem) loadService( transFactory, _props );
    }


    private void loadCustomServices( ServiceContainer sc )
        {

        // Custom services load in the order _props.keys() yields them. Non-matching keys are
        // skipped.
        Iterator iKeys = _props.keys();
        while ( iKeys.hasNext() ) {
            String key = (String) iKeys.next();
            if ( isCustomServiceKey( key ) ) {
                String customFactory = (String) _props.get( key );
                loadCustomService( sc, customFactory );
            }
        }
    }

    /**
     * Load errors are caught as JasException, logged as a warning and skipped, so one bad custom
     * factory does not stop the rest.
     */
    private void loadCustomService( ServiceContainer sc, String customFactoryClass )
        {

        try {
            Service cs = loadService( customFactoryClass, _props );
            sc.addService( cs );
        } catch ( JasException je ) {
            Syslog.warn( this, "Error loading custom service " + customFactoryClass );
        }
    }



    /**
     * The factory needs a public no-arg constructor. Reflection failures become ServiceException;
     * exceptions from getService propagate unchanged.
     */
    public static Service loadService( String factoryClassName, ServiceProperties props )
        throws ServiceException, ServiceFailure {

        try {
            Class factoryClass = Class.forName( factoryClassName );
            ServiceFactory factory = (ServiceFactory) factoryClass.newInstance();
            return factory.getService( props );
        }
        catch ( ClassNotFoundException cnfe ) {
            throw new ServiceException(
                "Service factory class " + factoryClassName + " not found" );
        }
        catch ( ClassCastException cce ) {
            // Raised by the ServiceFactory cast. A ClassCastException thrown inside
            // factory.getService also lands here.
            throw new ServiceException(
                "Class " + factoryClassName + " is not a valid service factory class" );
        }
        catch ( IllegalAccessException iae ) {
            throw new ServiceException(
                "Access to service factory " + factoryClassName + " denied" );
        }
        catch ( InstantiationException ie ) {
            throw new ServiceException(
                "Service factory " + factoryClassName + " could not be loaded" );
        }
    }


    /**
     * <p>
     * Determines whether the given key represents a custom service key or not.
     * A custom service key is identified with the following requirements:
     * </p>
     *
     * <p>
     * <ol>
     * <li>Not listed on the known services keys;</li>
     * <li>Has a '<b>service/</b>' prefix</li>
     * <li>Ends with '<b>/factory</b>' suffix</li>
     * <li>Has a single name segment between prefix and suffix</li>
     * </ol>
     * </p>
     *
     * @param key key of ServiceProperties entry to test
     * @return true if the key names a custom service factory; false otherwise
     */
    private static boolean isCustomServiceKey( String key ) {

        // rule (1) - Does not occur in the list of mandatory services
        if ( KeyServices.contains( key ) ) {
            return false;
        }

        // rule (2) - Check service key syntax
        if ( key.startsWith( "service/" ) &&
             key.endsWith( "/factory" ) &&
             key.indexOf( '/', 8 ) == key.length() - 8 ) {

            // "/factory" is 8 chars and "service/" ends at index 8. For "service/mobility/factory"
            // (length 24), the next '/' is at 16 = 24 - 8, so it matches. "service/a/b/factory"
            // finds '/' at 9, not 11, so it fails. "service//factory" passes with an empty name.
            return true;
        }
        return false;
    }

    /**
     * Filled by the static block at class load, before isCustomServiceKey can run.
     */
    private static final Set KeyServices = new HashSet();
    static {
        KeyServices.add( NAMING_SERVICE_FACTORY_KEY );
        KeyServices.add( TRANSPORT_SYSTEM_FACTORY_KEY );
        KeyServices.add( DIRECTORY_SERVICE_FACTORY_KEY );
    }

}
