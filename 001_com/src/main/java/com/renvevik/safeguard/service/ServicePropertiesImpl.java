package com.renvevik.safeguard.service;

import com.renvevik.safeguard.JasBeanImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.meldeno.agent.service.ServiceProperties;

/**
 * Platform settings, read from key=value lines in java.util.Properties syntax.
 */
public class ServicePropertiesImpl extends JasBeanImpl implements ServiceProperties {

    public ServicePropertiesImpl() {
    }

    /**
     * Adds each setting of the stream and closes it.
     */
    public void loadFromStream( InputStream in ) throws IOException {
        Properties p = new Properties();
        try {
            p.load( in );
        } finally {
            in.close();
        }
        Iterator iKeys = p.keySet().iterator();
        while ( iKeys.hasNext() ) {
            String key = (String) iKeys.next();
            set( key, p.getProperty( key ) );
        }
    }
}
