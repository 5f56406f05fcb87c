package com.renvevik.net;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server.
 *
 * <para> Strategy Pattern : server listening behavior is the same
 * (according to a specific listening port), but delegates the way
 * client connections are detailed (this varies between different
 * implementations, for instance between multi-threaded and
 * single-threaded servers) through the Acceptor component. </para>
 */
public class Server implements Runnable {
	private ServerSocket _srvSocket;
	private String _name; // servername
	private Acceptor _acceptor;
	private volatile boolean _isDying;
	private volatile Thread _serverThread;

	public Server(int port) throws IOException {
		this("Server", port);
	}

	public Server(String name, int port) throws IOException {
		_name = name;
		// The port is bound here, so an occupied port fails construction with an IOException.
		_srvSocket = new ServerSocket(port);
		Syslog.info(this, _name + " binded to port " + port);
	}

	public void setAcceptor(Acceptor acceptor) {
		_acceptor = acceptor;
	}

	public void close() {
		try {
			if (_srvSocket != null) {
				_srvSocket.close();
			}
		} catch (IOException e) {
			Syslog.warn(this, "Close server socket failed", e);
		} finally {
			_srvSocket = null;
		}
	}

	public boolean isDying() {
		// Called from the run loop, where _serverThread is already set.
		if (_isDying || _serverThread.isInterrupted()) {
			return true;
		} else
			return false;
	}

	public void stopServer() throws InterruptedException {
		// Joining the current thread would only wait out the full timeout.
		if (Thread.currentThread() == _serverThread)
			throw new IllegalStateException("This method must be called from a different thread");

		// Kept, as the server thread clears _serverThread when it ends.
		Thread serverThread = _serverThread;
		if (serverThread == null)
			return;

		Syslog.debug(this, "Stopping " + _name);
		setDying();
		serverThread.interrupt();
		// accept() does not return on an interrupt; closing the socket ends it.
		close();

		// join for 3s
		serverThread.join(3000);
	}

	public void setDying() {
		_isDying = true;
	}

	public void run() {
		_isDying = false;
		_serverThread = Thread.currentThread();

		try {

			// The condition is checked once per accepted connection, since accept blocks.
			while (!isDying()) {
				listen();
			}
		} finally {
			// Releases the port on any exit. Clearing _serverThread makes later stopServer calls
			// return at once.
			close();
			_serverThread = null;
		}

	}

	/**
	 * listen and accept
	 */
	private void listen() {
		Syslog.info(this, new StringBuffer().append(_name).append(" listening...").toString());
        // Stays null if accept fails, and safeClose allows for that.
        Socket clientSock = null;

		try {
			// blocks until a client connects
			clientSock = _srvSocket.accept();
			_acceptor.accept(clientSock);
		} catch (InterruptedIOException ioe ) {
            safeClose(clientSock);
		} catch (IOException e) {
			Syslog.warn(this, "Accept connection failed", e);
            safeClose(clientSock);
        }
	}

    private void safeClose(Socket clientSock) {
        try {
            if (clientSock != null)
                clientSock.close();
        } catch (IOException closeEx) {
            Syslog.warn(this, "Close socket failed", closeEx);
        }
    }
}
