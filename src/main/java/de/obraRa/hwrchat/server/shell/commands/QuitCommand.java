/*
 * Only sets the shell's dispose flag; the shell closes its window after this command's output has
 * been logged, and returning "" adds no text.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.server.shell.CommandShell;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Verlassen des Progammes
 */
public class QuitCommand implements ICommandActivate {
	private final CommandShell _commandShell;

	public QuitCommand(CommandShell pCommandShell ){
_commandShell = pCommandShell;
	}

	@Override
	public String Activate(Object[] pParameter) {
		_commandShell.dispose();
		return "";
	}
}
