package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.server.shell.CommandShell;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Command that clears the log of the shell.
 * Commands implement ICommandActivate and return a String; a command
 * without output returns "".
 */
public class ClearCommand implements ICommandActivate {
	/**
	 * The shell this command works on
	 */
	private final CommandShell _commandShell;

	/**
	 * Create a new command
	 * 
	 * @param pCommandShell
	 *            the shell to clear
	 */
	public ClearCommand(CommandShell pCommandShell) {
		_commandShell = pCommandShell;
	}

	/**
	 * Clears the shell; no parameters are needed
	 * 
	 * @param pParameter
	 * @return "" because the clear function is void
	 */
	@Override
	public String Activate(Object[] pParameter) {
		// Runs while the shell is still handling the input line. The shell then appends a new
		// prompt, so only the prompt remains in the log.
		_commandShell.clear();
		return "";
	}

}
