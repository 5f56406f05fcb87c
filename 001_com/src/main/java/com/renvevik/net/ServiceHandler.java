package com.renvevik.net;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.Socket;

/**
 * ServiceHandler.
 * <para> 提供可以handle一个event/service的framework</para>
 * <para>提供很多abstract methods来define端到端的服务</para>
 * <para>When a connection is established between a client and a server, a ServiceHandler
 * object is created to execute the actual service requested by the client.</para>
 */
public abstract class ServiceHandler implements Runnable {
	private volatile boolean _isDying = false;

	protected Socket _socket;

	public void open(Socket clientSock) {
		_socket = clientSock;
	}

	public void close() {
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
			Syslog.warn(this, "Client socket close failed", e);
		} finally {
			_socket = null;
		}
	}

	public abstract String getServiceName();
	
	/**
	* 如果Thread被中断，或者_isDying是true的话，就return true
	*/
	public boolean isDying() {
		// Checks the interrupt status of whichever thread is executing run().
		if (_isDying || Thread.currentThread().isInterrupted()) {
			return true;
		} else
			return false;
	}

	public void setDying() {
		_isDying = true;
	}

	public void run() {
		try {
			// Cleared on start, so setDying called before run() has no effect.
			_isDying = false;

			Syslog.debug(this, getServiceName() + " handler started for client " + "[" + getClientName() + "]");

			// service() is called repeatedly and must return from time to time, or the dying check
			// is never reached.
			while (!isDying()) {
				service();
			}

			Syslog.debug(this, getServiceName() + " handler stopped");
		} catch (Exception e) {
			Syslog.error(this, getServiceName() + " handler error", e);
		} finally {
			// The client socket is closed on every exit, including after exceptions.
			close();
		}
	}

	public abstract void service();

	public String getClientName() {
		if (_socket == null)
			return "<null socket>";

		return new StringBuffer().append(_socket.getInetAddress()).append(":").append(_socket.getPort()).toString();

	}
}
