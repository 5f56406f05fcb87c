/*
 * Exception carrying only a message, without a cause.
 */
package org.meldeno.agent.service.directory;

import org.meldeno.agent.JasException;

public class NotRegisteredException extends JasException {
	public NotRegisteredException(String msg) {
		super(msg);
	}
}
