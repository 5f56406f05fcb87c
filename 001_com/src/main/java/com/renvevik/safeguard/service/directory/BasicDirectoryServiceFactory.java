/*
 * Hands out a single BasicDirectoryService shared by every factory instance, because the field is
 * static; the given properties are ignored.
 */
package com.renvevik.safeguard.service.directory;

import com.renvevik.safeguard.service.spi.ServiceFactory;

import org.meldeno.agent.service.Service;
import org.meldeno.agent.service.ServiceException;
import org.meldeno.agent.service.ServiceFailure;
import org.meldeno.agent.service.ServiceProperties;
import org.meldeno.agent.service.directory.AgentDirectoryService;

public class BasicDirectoryServiceFactory implements ServiceFactory {

    private static AgentDirectoryService _ds;

    public synchronized Service getService( ServiceProperties env )
        throws ServiceException, ServiceFailure {
        // Created on the first call; later calls return the same object, so closing it clears the
        // directory for every holder.
        if ( _ds == null ) {
            _ds = new BasicDirectoryService();
        }
        return _ds;
    }

}
