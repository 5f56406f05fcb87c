package com.renvevik.net;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.Socket;

/**
 * Abstract Acceptor.
 * <para>
 * Template Method Pattern: accept() method defines the abstract steps for
 * accepting a connection, and makeSvcHandler() and activateSvcHandler() are
 * hook methods that will be defined by subclasses.
 * </para>
 */
public abstract class Acceptor {
	/**
	 * The handler receives the socket before activation, so activateSvcHandler always gets an
	 * opened handler.
	 */
	public void accept(Socket clientSocket) throws IOException {
		Syslog.debug(this, "Accepting connection from [" + clientSocket.getInetAddress() + ":" + clientSocket.getPort() + "]");
		ServiceHandler sh = makeSvcHandler();
		sh.open(clientSocket);
		activateSvcHandler(sh);
	}

	protected abstract ServiceHandler makeSvcHandler();

	protected abstract void activateSvcHandler(ServiceHandler handler);
}
