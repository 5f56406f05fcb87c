package com.renvevik.safeguard.service;

/**
 * Keys follow "service/<name>/factory". ServiceLoader treats any other key of that form as a
 * custom service factory, so a new mandatory key must also go into its KeyServices set.
 */
public interface ServiceConstants {

    /**
     * Key used to reference the naming service within the ServiceProperties.
     */
    public static final String NAMING_SERVICE_FACTORY_KEY = "service/naming/factory";


    /**
     * Key used to reference the directory service within the ServiceProperties.
     */
    public static final String DIRECTORY_SERVICE_FACTORY_KEY = "service/directory/factory";


    /**
     * Key used to reference the transport system within the ServiceProperties.
     */
    public static final String TRANSPORT_SYSTEM_FACTORY_KEY = "service/transport/factory";


    /**
     * Default naming service factory class name
     */
    public static final String DEF_NAMING_SERVICE_FACTORY_CLASS =
        "com.renvevik.safeguard.service.naming.BasicNamingServiceFactory";


    /**
     * Default directory service factory class name
     */
    public static final String DEF_DIRECTORY_SERVICE_FACTORY_CLASS =
        "com.renvevik.safeguard.service.directory.lookup.LookupServiceFactory";


    /**
     * Default transport system factory class name
     */
    public static final String DEF_TRANSPORT_SYSTEM_FACTORY_CLASS =
        "com.renvevik.safeguard.service.transport.BasicTransportSystemFactory";

}
