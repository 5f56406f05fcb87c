/*
 * An agent name that is a non-null GUID string, compared and hashed by that string.
 */
package com.renvevik.safeguard.service.naming;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.JasException;
import org.meldeno.agent.JasSerializer;

/**
 * Agent identifier recognized by ACL.
 */
public class BasicAgentName  implements AgentName {

	/** GUID associated with this name */
	private String _guid;
	

	public BasicAgentName(String guid) {
		// Rejecting null here means hashCode, equals and toString need no null checks.
		if (guid == null) {
			throw new IllegalArgumentException("Null agent name");
		}
		_guid = guid;
	}
	
	public int hashCode() {
		return _guid.hashCode();
	}

	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof AgentName))
			return false;
		// Any AgentName whose toString equals this GUID counts as equal.
		return _guid.equals(o.toString());
	}

	public void serialize(JasSerializer serializer) 
	throws JasException {
		serializer.serialize(this);
	}

	public String toString() {
		return _guid;
	}
	
}
