package com.renvevik.safeguard.service.transport.tcp;

import com.renvevik.log.Syslog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

import org.meldeno.agent.service.transport.MessageListener;

/**
 * TCP Server.
 * Accepts connections through the reactor and hands them to the processor.
 */

public class TcpServer implements Runnable
{
	final Reactor _reactor;
	final Processor _processor;
	final Acceptor _acceptor;
	final InetAddress _localHost;
	InetSocketAddress _serverAddr;
	volatile boolean _isDying;

	/**
	 * Construct a TcpServer that listens on the specified
	 * port.  If successful, this class will begin accepting
	 * connections on the specified port when its run()
	 * method is invoked.
	 */
	public TcpServer(int serverPort) throws IOException {

		_reactor = new Reactor();
		_processor = new Processor();

		// Binding here means a port already in use fails the constructor with IOException before
		// run() is ever called.
		ServerSocketChannel serverChannel = ServerSocketChannel.open();
		serverChannel.configureBlocking(false);
		// The server binds to the address the local host name resolves to, not to every interface.
		_localHost = InetAddress.getLocalHost();
		_serverAddr = new InetSocketAddress(_localHost, serverPort);
		try {
			serverChannel.socket().bind(_serverAddr);
		} catch (IOException e) {
			serverChannel.close();
			_reactor.close();
			throw e;
		}
		_acceptor = new Acceptor(_reactor.getSelector(), serverChannel, _processor);
	}

	/**
	 * Ask this server to stop its event loop.
	 */
	public void setDying() {
		// Seen only between event loop passes, so stopping can take up to one runEventLoop
		// timeout.
		_isDying = true;
	}

	/**
	 * Get the port number on which this server listens
	 */
	public int getPort() {
		return _serverAddr.getPort();
	}

	public String getHostName() {
		return _serverAddr.getHostName();
	}

	public String getHostIP() {
		return _localHost.getHostAddress();
	}

	public MessageListener getMessageListener() {
		return _processor.getMessageListener();
	}

	public void setMessageListener(MessageListener listener) {
		_processor.setMessageListener(listener);
	}

	/**
	 * Runs this object by a processing all the events that are
	 * initiated on its SocketChannels.
	 * Stops running when this tcp server is "dying" or the thread is interrupted.
	 */
	public void run() {
		try {
			Syslog.debug(this, new StringBuffer().append("TCP server listening on port ").append(getPort()).toString());
			Thread t = Thread.currentThread();
			// An interrupt also ends the loop, so either this flag or interrupting the thread
			// stops the server.
			while (!_isDying && !t.isInterrupted()) {
				_reactor.runEventLoop(1000); // timeout so the stop conditions are checked regularly
			}
		} catch (IOException ioe) {
			Syslog.fatal(this, "TCP server failed", ioe);
		} finally {
			// Runs on every exit from the loop, whether by stop request, interrupt or exception.
			shutdown();
		}
	}

	/**
	 * Each close has its own try, so a failure closing the acceptor does not keep the reactor
	 * open.
	 */
	private void shutdown() {
		try {
			_acceptor.close();
		} catch (IOException e) {
			Syslog.warn(this, "Error closing tcp acceptor", e);
		}
		try {
			_reactor.close();
		} catch (IOException e) {
			Syslog.warn(this, "Error closing tcp reactor", e);
		}
	}
}
