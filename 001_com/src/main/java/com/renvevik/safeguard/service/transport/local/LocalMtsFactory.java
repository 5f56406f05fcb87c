/*
 * Hands out one shared LocalMts per loaded factory class. The service is created lazily on the
 * first getService call, and the properties argument is ignored.
 */
package com.renvevik.safeguard.service.transport.local;

import com.renvevik.safeguard.service.spi.ServiceFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;

public class LocalMtsFactory implements ServiceFactory 
{
    public Service getService (ServiceProperties env) 
        throws ServiceException, ServiceFailure
    {
        synchronized (getClass()) {
         
            // Check and creation run under the class monitor, so concurrent first calls still
            // produce a single instance.
            if (_localMts == null)
                _localMts = new LocalMts ();
            
            return _localMts;            
        }
    }

    // LocalMtsFactory local variables ------------------------
    private static LocalMts   _localMts;
}
