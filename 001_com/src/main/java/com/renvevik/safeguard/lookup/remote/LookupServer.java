/*
 * Accepts connections on a port and runs each one on a daemon thread. That thread's handler reads
 * serialized requests, sends them by operation name to one directory shared by all connections,
 * and writes back the result or the exception thrown. A handler builds its object streams on its
 * first request and keeps them for the rest of the connection. A clean end of stream, or any
 * stream failure, marks the handler dying.
 */
package com.renvevik.safeguard.lookup.remote;

import com.renvevik.log.Syslog;
import com.renvevik.net.Acceptor;
import com.renvevik.net.Server;
import com.renvevik.net.ServiceHandler;
import com.renvevik.safeguard.lookup.BasicLeasedDirectory;
import com.renvevik.safeguard.lookup.Entry;
import com.renvevik.safeguard.lookup.LeasedDirectory;
import com.renvevik.safeguard.lookup.NameNotFoundException;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serves one leased directory to any number of clients, each connection on its own thread.
 * <p>
 * A request is an Object[] of an operation name (one of the constants below) and its
 * arguments; the reply is the operation's result, or the exception it threw.
 */
public class LookupServer extends Server {

    /**
     * Request tags shared with the client. They are matched with equals because a deserialized tag
     * is a new string, not one of these constants.
     */
    static final String REGISTER = "register";
    static final String UNREGISTER = "unregister";
    static final String UPDATE = "update";
    static final String RENEW = "renew";
    static final String CANCEL = "cancel";
    static final String SEARCH = "search";

    private final LeasedDirectory _directory = new BasicLeasedDirectory();

    public LookupServer( int port ) throws IOException {
        super( "Lookup server", port );
        setAcceptor( new LookupAcceptor() );
    }

    private class LookupAcceptor extends Acceptor {
        protected ServiceHandler makeSvcHandler() {
            return new LookupHandler();
        }

        protected void activateSvcHandler( ServiceHandler handler ) {
            // Daemon threads, so open client connections never keep the virtual machine from
            // exiting; the thread name carries the client for logs.
            Thread t = new Thread( handler, "Lookup handler " + handler.getClientName() );
            t.setDaemon( true );
            t.start();
        }
    }

    private class LookupHandler extends ServiceHandler {
        private ObjectInputStream _in;
        private ObjectOutputStream _out;

        public String getServiceName() {
            return "Lookup";
        }

        /**
         * Serves one request; the end of the connection ends the handler.
         */
        public void service() {
            try {
                // The output stream is made and flushed before the input stream because the
                // ObjectInputStream constructor blocks until it reads the peer's stream header.
                // The client also writes its header first, so neither side waits on the other.
                if ( _out == null ) {
                    _out = new ObjectOutputStream( _socket.getOutputStream() );
                    _out.flush();
                    _in = new ObjectInputStream( _socket.getInputStream() );
                }
                Object[] request = (Object[]) _in.readObject();
                Object reply;
                // Any exception from dispatch becomes the reply, including a cast or index error
                // from a malformed request, so one bad request does not end the connection.
                try {
                    reply = perform( request );
                }
                catch ( Exception e ) {
                    reply = e;
                }
                _out.writeObject( reply );
                // reset drops the stream's memory of objects already written, so a reply that
                // reuses an earlier object is sent in full and not as a back reference.
                _out.reset();
                _out.flush();
            }
            catch ( EOFException eof ) {
                // An end of stream between requests means the client closed; it ends the handler
                // without a warning.
                setDying();
            }
            catch ( Exception e ) {
                Syslog.warn( this, "Lookup connection from " + getClientName() + " failed", e );
                setDying();
            }
        }
    }

    private Object perform( Object[] request ) throws Exception {
        String op = (String) request[0];
        if ( REGISTER.equals( op ) ) {
            _directory.register( (Entry) request[1], ( (Long) request[2] ).longValue() );
        }
        else if ( UNREGISTER.equals( op ) ) {
            _directory.unregister( (Entry) request[1] );
        }
        else if ( UPDATE.equals( op ) ) {
            _directory.update( (Entry) request[1], ( (Long) request[2] ).longValue() );
        }
        else if ( RENEW.equals( op ) ) {
            // Every lease is tried; the first name not found is reported after.
            String[] names = (String[]) request[1];
            long[] leaseTimes = (long[]) request[2];
            NameNotFoundException notFound = null;
            for ( int i = 0; i < names.length; i++ ) {
                try {
                    _directory.renew( names[i], leaseTimes[i] );
                }
                catch ( NameNotFoundException nnfe ) {
                    // Example: renewing a, b and c with b and c unknown still renews a, then
                    // throws the exception for b.
                    if ( notFound == null ) notFound = nnfe;
                }
            }
            if ( notFound != null ) throw notFound;
        }
        else if ( CANCEL.equals( op ) ) {
            _directory.cancel( (String[]) request[1] );
        }
        else if ( SEARCH.equals( op ) ) {
            return _directory.search( (Entry) request[1], ( (Integer) request[2] ).intValue() );
        }
        else {
            throw new IllegalArgumentException( "Unknown lookup operation " + op );
        }
        return null;
    }
}
