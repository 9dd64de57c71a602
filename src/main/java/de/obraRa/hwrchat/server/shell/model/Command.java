package de.obraRa.hwrchat.server.shell.model;

import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

import java.util.ArrayList;
import java.util.List;

/**
 * A command of the shell: its parts, a description and what it executes.
 * A part in angle brackets ({@code <id>}) is a parameter and takes any word.
 */
public class Command {
	/**
	 * the parts of the command
	 */
	private String[] _command;
	/**
	 * what the command does
	 */
	private String _description;
	/**
	 * whether plain parts are compared ignoring case
	 */
	private boolean _ignoreCase;
	/**
	 * what to execute
	 */
	private ICommandActivate _commandActivate;

	/**
	 * constructor
	 * @param pCommand the parts of the command
	 * @param pDescription what the command does
	 * @param pIgnoreCase whether plain parts are compared ignoring case
	 * @param pCommandActivate what to execute
	 */
	public Command(String[] pCommand, String pDescription, boolean pIgnoreCase, ICommandActivate pCommandActivate) {
		_command = pCommand;
		_description = pDescription;
		_ignoreCase = pIgnoreCase;
		_commandActivate = pCommandActivate;
	}

	/**
	 * @return the parts of the command
	 */
	public String[] getCommand() {
		return _command;
	}

	/**
	 * checks whether an input is this command
	 * @param pInput the input line
	 * @return true if it has as many parts and every plain part is the same
	 */
	public boolean match(String pInput) {
		String[] parts = pInput.split(" ");
		if (parts.length != _command.length) {
			return false;
		}
		for (int xIndex = 0; xIndex < parts.length; xIndex++) {
			if (!isParameter(_command[xIndex]) && !(_ignoreCase ? _command[xIndex].equalsIgnoreCase(parts[xIndex])
					: _command[xIndex].equals(parts[xIndex]))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * executes the command with the words at the parameter parts
	 * @param pParts the parts of the input line
	 * @return the text of the command
	 */
	public String CommandActivate(String[] pParts) {
		List<Object> parameter = new ArrayList<Object>();
		for (int xIndex = 0; xIndex < _command.length && xIndex < pParts.length; xIndex++) {
			if (isParameter(_command[xIndex])) {
				parameter.add(pParts[xIndex]);
			}
		}
		return _commandActivate.Activate(parameter.toArray());
	}

	/**
	 * @return whether a part is a parameter ({@code <...>})
	 */
	private static boolean isParameter(String pPart) {
		return pPart.startsWith("<") && pPart.endsWith(">");
	}

	/**
	 * @return the command and its description
	 */
	@Override
	public String toString() {
		return String.join(" ", _command) + " - " + _description;
	}
}
