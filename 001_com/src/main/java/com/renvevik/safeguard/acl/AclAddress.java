package com.renvevik.safeguard.acl;

import org.meldeno.agent.Address;
import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;

/**
 * Address of message recipient.
 * <p>
 * Physical address is required to have a protocol name followed with a URL,
 * which further specifies physical location and a sub-path.
 * <p>
 * Examples of addresses: <ul> <li> jms://localhost:1099/queue </li> <li>
 * tcp://localhost:port/id </li> </ul>
 */
public class AclAddress implements Address {

	private final String _protocol;
	private final String _host;
	private final int _port;
	private final String _path;
	private final String _address;

	/**
	 * Create physical address.
	 */
	public AclAddress(String protocol, String host, int port, String path) {
		_protocol = protocol;
		_host = host;
		_port = port;
		_path = path;
		_address = makeString();
	}

	/**
	 * Create physical address with no port specified. </p> Note that this
	 * constructor is equivalent to {@link #AclAddress(java.lang.String,
	 * java.lang.String, int, java.lang.String) AclAddress(protocol, host, -1,
	 * path)}.
	 */
	public AclAddress(String protocol, String host, String path) {
		this(protocol, host, -1, path);
	}

	/**
	 * Parse address from URL.
	 */
	public AclAddress(String url) {
		int protoIdx = url.indexOf("://");
		if (protoIdx == -1) {
			throw new IllegalArgumentException(
			"Invalid address: " + url);
		}
		_protocol = url.substring(0, protoIdx);
		if (_protocol.length() == 0) {
			throw new IllegalArgumentException(
			"Invalid protocol: " + url);
		}
		int pathIdx = url.indexOf('/', protoIdx + 3);
		if (pathIdx == -1) {
			throw new IllegalArgumentException(
			"Invalid host: " + url);
		}
		int portIdx = url.indexOf(':', protoIdx + 3);
		if (portIdx != -1) {
			if (portIdx >= pathIdx) {
				throw new IllegalArgumentException(
				"Invalid host: " + url);
			}
			_host = url.substring(protoIdx + 3, portIdx);
			try {
				_port = Integer.parseInt(url.substring(portIdx + 1, pathIdx));
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(
				"Invalid port: " + url);
			}
		} else {
			_host = url.substring(protoIdx + 3, pathIdx);
			_port = -1;
		}
		if (_host.length() == 0) {
			throw new IllegalArgumentException(
			"Invalid host: " + url);
		}
		_path = url.substring(pathIdx + 1);
		if (_path.length() == 0) {
			throw new IllegalArgumentException(
			"Invalid path: " + url);
		}
		_address = makeString();
	}

	/**
	 * Get physical address protocol (if any).
	 */
	public String getProtocol() {
		return _protocol;
	}

	/**
	 * Get host.
	 */
	public String getHost() {
		return _host;
	}

	/**
	 * Get port number (if any).
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * Get physical address path.
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * Get string value of physical address.
	 */
	public String toString() {
		return _address;
	}

	public void serialize(JasSerializer serializer) 
	throws JasException {
		serializer.serialize(this);
	}

	/**
	 * Check equality.
	 * <p>
	 * Two addresses are considered equal if their protocol, host, port and
	 * path are same.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Address))
			return false;
		return equals((Address) o);
	}

	public boolean equals(Address addr) {
		if (_protocol.equals(addr.getProtocol()) && _host.equals(addr.getHost())
		&& _port == addr.getPort() && _path.equals(addr.getPath()))
			return true;
		return false;
	}

	public int hashCode() {
		return _protocol.hashCode() + _host.hashCode() + _port + _path.hashCode();
	}

	private String makeString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(_protocol);
		buffer.append("://");
		buffer.append(_host);
		if (_port >= 0) {
			buffer.append(":");
			buffer.append(_port);
		}
		buffer.append("/");
		buffer.append(_path);
		return buffer.toString();
	}
}
