package de.obraRa.hwrchat.server.shell.interfaces;

/**
 * What a command of the {@link de.obraRa.hwrchat.server.shell.CommandShell} executes.
 */
public interface ICommandActivate {

	/**
	 * executes the command
	 * @param pParameter the words entered at the command's parameter parts ({@code <...>}), in order
	 * @return the text that is appended to the log
	 */
	String Activate(Object[] pParameter);
}
