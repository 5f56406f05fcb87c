/*
 * Directory failure with a message and, through the second constructor, its cause.
 */
package org.meldeno.agent.service.directory;

import org.meldeno.agent.JasException;

public class DirectoryFailure extends JasException {
	public DirectoryFailure(String msg) {
		super(msg);
	}
	public DirectoryFailure(String msg, Throwable cause) {
		super(msg, cause);
	}
}
