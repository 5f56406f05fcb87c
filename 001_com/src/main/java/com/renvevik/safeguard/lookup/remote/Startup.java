/*
 * Command-line entry point that reads an optional port or a help flag, optionally sets up logging
 * from system properties, then builds a LookupServer and runs it; a bind failure or any other
 * exception ends the process with exit code -1.
 */
package com.renvevik.safeguard.lookup.remote;

import com.renvevik.log.Syslog;

import java.net.BindException;

/**
 * Starts the lookup server on the given port, or on the default port
 * when none is given.
 */
public class Startup {

    //operations

    public static void main( String[] args ) {

        System.out.println( "Safeguard Lookup Server v2.0, Copyright (c) 2003, Safeguard Consortium." );

        // Default port, used when there are no arguments and also when there are two or more,
        // since only a single argument is read.
        int port = 7209;

        try {

            if ( args.length == 1 ) {
                if ( "-h".equalsIgnoreCase( args[0] ) || "/h".equalsIgnoreCase( args[0] ) ) {      
                    System.err.println( "Usage: java [-Dlog.stderr=true|false] [-Dlog.level=0-5] com.renvevik.safeguard.lookup.remote.Startup [<port>]" );
                    System.exit( -1 );
                } 
                else {
                    // A non-numeric argument throws NumberFormatException, which the generic catch
                    // below reports with exit code -1.
                    port = Integer.parseInt( args[0] );
                }
            }

            String logLevel = System.getProperty( "log.level", "2" );
            String useStdErr = System.getProperty( "log.stderr", "true" );
    
            // Syslog.configure is called only when log.stderr is true, which is the default; a
            // non-numeric log.level fails here.
            if ( "true".equalsIgnoreCase( useStdErr ) ) {
                int level = Integer.parseInt( logLevel );
                Syslog.configure( level );
            } 
    
            LookupServer server = new LookupServer( port );

            System.out.println( "Press Ctr+C to stop the server." );
            System.out.println( "Listening on port " + port + "..." );
            server.run();	
        }
        catch ( BindException be ) {
            System.err.println( "Error binding to port " + port + ". The port is used by another application." );
            System.exit( -1 );
        }
        catch ( Exception e ) {
            e.printStackTrace();
            System.exit( -1 );
        }

    }
}
