/*
 * Search error holding a message and, optionally, the exception that caused it.
 */
package org.meldeno.agent.service.directory;

import org.meldeno.agent.JasException;

public class SearchException extends JasException {
	public SearchException(String msg) {
		super(msg);
	}
	public SearchException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
