/*
 * Builds the help text by asking the shell for its command list and appending each command's
 * toString on its own line, in the order the commands were defined; with no commands the result is
 * an empty string.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.server.shell.CommandShell;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;
import de.obraRa.hwrchat.server.shell.model.Command;

/**
 * Lists all defined commands
 */
public class HelpCommand implements ICommandActivate {
	private final CommandShell _commandShell;

	public HelpCommand(CommandShell pCommandShell ){
_commandShell = pCommandShell;
	}

	@Override
	public String Activate(Object[] pParameter) {
		String returnString = "";
		for(Command command : _commandShell.getCommands() ) {
returnString += command.toString();
returnString += "\n";
		}
		return returnString;
	}

}
