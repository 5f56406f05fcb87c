/*
 * Base for services with no-op defaults: getProperties returns null, setProperties ignores its
 * argument, and close does nothing; ServiceContainer.shutdown calls close on each service of this
 * type.
 */
package com.renvevik.safeguard.service;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

public abstract class ServiceObject implements Service {


    //operations

    // implements Service
    public ServiceProperties getProperties()
        throws ServiceException, ServiceFailure {

        return null;
    }


    // implements Service
    public void setProperties( ServiceProperties props )
        throws ServiceException, ServiceFailure {
    }

    public void close() {
    }

}
