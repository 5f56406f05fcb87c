/*
 * Exception that carries only a message, with no cause.
 */
package org.meldeno.agent.service.directory;

import org.meldeno.agent.JasException;

public class AlreadyRegisteredException extends JasException {
	public AlreadyRegisteredException(String msg) {
		super(msg);
	}
}
