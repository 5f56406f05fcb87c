/*
 * Turns each directory operation into an Object[] request over one serialized connection to a
 * lookup server, then turns the reply back into a result or an exception. All traffic goes through
 * the synchronized call, which opens the connection and streams when none are open. close, which
 * also runs after any stream failure, clears them so the next call reconnects.
 */
package com.renvevik.safeguard.lookup.remote;

import com.renvevik.net.Connector;
import com.renvevik.net.ServiceProxy;
import com.renvevik.safeguard.lookup.Entry;
import com.renvevik.safeguard.lookup.Lease;
import com.renvevik.safeguard.lookup.LeaseList;
import com.renvevik.safeguard.lookup.LookupException;
import com.renvevik.safeguard.lookup.NameBoundException;
import com.renvevik.safeguard.lookup.NameNotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Client of a lookup server. Connects on first use and again after a failed call; the calls of
 * several threads are served one at a time. Lease times cross the wire as durations.
 */
public class RemoteLookup extends ServiceProxy {

    private final Connector _connector;
    /**
     * Read timeout in milliseconds; the default of 0 waits without limit. It is applied only when
     * a connection opens, so a change takes effect after the next reconnect.
     */
    private int _timeoutMs;
    private ObjectInputStream _in;
    private ObjectOutputStream _out;

    public RemoteLookup( String host, int port ) {
        _connector = new Connector( host, port );
    }

    public String getServiceName() {
        return "Lookup";
    }

    /**
     * Sets how long a call waits for the server's reply.
     */
    public synchronized void setTimeout( int ms ) {
        _timeoutMs = ms;
    }

    public synchronized void close() {
        super.close();
        // Clearing the streams is what makes call reconnect next time.
        _in = null;
        _out = null;
    }

    public Lease register( Entry e, long leaseTimeMs )
        throws NameBoundException, LookupException, IOException {
        call( new Object[] { LookupServer.REGISTER, e, new Long( leaseTimeMs ) } );
        // The lease is built only after the server has accepted the entry, from the requested
        // duration.
        return new Lease( e, leaseTimeMs );
    }

    /**
     * A null lease (an entry never registered here) is not found.
     */
    public void unregister( Lease lease )
        throws NameNotFoundException, LookupException, IOException {
        if ( lease == null ) throw new NameNotFoundException( "No lease" );
        call( new Object[] { LookupServer.UNREGISTER, lease.getEntry() } );
    }

    public void update( Lease lease )
        throws NameNotFoundException, LookupException, IOException {
        call( new Object[] { LookupServer.UPDATE, lease.getEntry(), new Long( lease.getLeaseTimeMs() ) } );
    }

    public void renew( LeaseList leases )
        throws NameNotFoundException, LookupException, IOException {
        String[] names = new String[leases.size()];
        long[] leaseTimes = new long[leases.size()];
        for ( int i = 0; i < names.length; i++ ) {
            // Parallel arrays in list order; the server pairs names[i] with leaseTimes[i].
            names[i] = leases.getEntryName( i );
            leaseTimes[i] = leases.getLeaseTimeMs( i );
        }
        call( new Object[] { LookupServer.RENEW, names, leaseTimes } );
    }

    public void cancel( LeaseList leases ) throws LookupException, IOException {
        String[] names = new String[leases.size()];
        for ( int i = 0; i < names.length; i++ ) {
            names[i] = leases.getEntryName( i );
        }
        call( new Object[] { LookupServer.CANCEL, names } );
    }

    public Entry[] search( Entry template, int max ) throws LookupException, IOException {
        return (Entry[]) call( new Object[] { LookupServer.SEARCH, template, new Integer( max ) } );
    }

    /**
     * Sends a request and returns the reply; a directory exception is thrown as itself.
     */
    private synchronized Object call( Object[] request ) throws LookupException, IOException {
        Object reply;
        try {
            if ( _out == null ) {
                _connector.connect( this );
                // setSoTimeout makes a slow read fail with an IOException, which the handler below
                // turns into a closed connection.
                _socket.setSoTimeout( _timeoutMs );
                // The output stream is made and flushed first, matching the server, because
                // constructing the input stream waits for the other side's header.
                _out = new ObjectOutputStream( _socket.getOutputStream() );
                _out.flush();
                _in = new ObjectInputStream( _socket.getInputStream() );
            }
            _out.writeObject( request );
            // reset keeps the stream from sending a reused Entry as a back reference to its
            // earlier state, which would hide later changes.
            _out.reset();
            _out.flush();
            reply = _in.readObject();
        }
        catch ( IOException ioe ) {
            // After an I/O failure the stream may still hold a partial or late reply, so the
            // connection is dropped, not reused.
            close();
            throw ioe;
        }
        catch ( ClassNotFoundException cnfe ) {
            close();
            throw new LookupException( "Invalid reply from lookup server", cnfe );
        }
        if ( reply instanceof LookupException ) throw (LookupException) reply;
        // Any other exception, such as one the server hit on a malformed request, is wrapped so
        // callers see only the declared exception types.
        if ( reply instanceof Exception ) throw new LookupException( "Lookup server failed", (Exception) reply );
        return reply;
    }
}
