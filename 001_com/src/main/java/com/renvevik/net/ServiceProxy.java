package com.renvevik.net;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.Socket;

/**
 * ServiceProxy.
 *
 * <para> Command Pattern: the command objects in this Pattern are ServiceProxy objects, whose behavior 
 * is to send a request to a server over the network, possibly performing additional operations such as processing
 * parameters, formatting data, and configuring a connection. ServiceProxy objects are executed not by an Invoker but by 
 * a Connector component, as it is responsible for establishing a connection with a server before
 * the command is performed.</para>
 */
public  abstract class ServiceProxy {
	protected Socket _socket;

	/**
	 * Normally given by Connector once the connection is made.
	 */
	public void open(Socket serverSocket) {
		_socket = serverSocket;
	}

	public void close() {
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
			Syslog.warn(this, "Server socket close failed", e);
		} finally {
			// Cleared even if close throws, so a second close does nothing and getServerName
			// reports "<null socket>".
			_socket = null;
		}
	}

	public abstract String getServiceName();

	public String getServerName() {
		if (_socket == null)
			return "<null socket>";

		return new StringBuffer().append(_socket.getInetAddress()).append(":").append(_socket.getPort()).toString();

	}
}
