package se.ixvotia.rtslab.messages;

import java.io.Serializable;

/**
 * A command with its argument line, sent to an agent.
 */
public class GenericCommandMessage implements Serializable {

	private String _command;
	private String _arguments = "";

	public GenericCommandMessage() {
	}

	public String getCommand() {
		return _command;
	}

	public void setCommand(String command) {
		_command = command;
	}

	/** Returns the argument line, "" where none was set. */
	public String getArguments() {
		return _arguments;
	}

	public void setArguments(String arguments) {
		_arguments = (arguments == null) ? "" : arguments;
	}

	public String toString() {
		return "GenericCommandMessage command=" + _command + " arguments=" + _arguments;
	}
}
