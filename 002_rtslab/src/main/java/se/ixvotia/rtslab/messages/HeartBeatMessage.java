package se.ixvotia.rtslab.messages;

import java.io.Serializable;

/**
 * Tells the receiving agent that the sending agent (its nick and service) is alive.
 */
public class HeartBeatMessage implements Serializable {

	private String _nick;
	private String _service;

	public HeartBeatMessage() {
	}

	public String getNick() {
		return _nick;
	}

	public void setNick(String nick) {
		_nick = nick;
	}

	public String getService() {
		return _service;
	}

	public void setService(String service) {
		_service = service;
	}

	public String toString() {
		return "HeartBeatMessage nick=" + _nick + " service=" + _service;
	}
}
