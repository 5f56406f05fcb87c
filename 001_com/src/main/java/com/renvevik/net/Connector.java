/*
 * Opens a client socket to a stored host and port and hands it to a ServiceProxy. open only
 * records the address, and connect builds the socket, gives it to the proxy, then calls the
 * activate hook.
 */
package com.renvevik.net;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Connector. 基本上就是Socket的工厂方法
 */
public class Connector {
	private String _hostname;
	private int _port;

	public Connector() {
	}

	public Connector(String hostname, int port) {
		open(hostname, port);
	}

	public void open(String hostname, int port) {
		_hostname = hostname;
		_port = port;
	}

	public void connect(ServiceProxy proxy) throws UnknownHostException, SocketException, IOException {
		connectSvcProxy(proxy);
		activateSvcProxy(proxy);
	}

	protected void connectSvcProxy(ServiceProxy proxy)
		throws UnknownHostException, SocketException, IOException {
		// A new socket is made on each call, and a host that cannot be resolved or reached throws
		// before the proxy is touched.
		Socket socket = new Socket(_hostname, _port);
		proxy.open(socket);
		Syslog.debug(this, "Connected to " + socket.getInetAddress());
	}

	protected void activateSvcProxy(ServiceProxy proxy) {
		// Hook for subclasses; does nothing by default.
	}
}
