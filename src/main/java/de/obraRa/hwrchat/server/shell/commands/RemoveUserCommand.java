/*
 * Deletes the user whose integer id is the first parameter through the server's data object; both
 * messages end with a newline, so the following prompt begins a new line.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Entfernen einer Person
 */
public class RemoveUserCommand implements ICommandActivate {

	@Override
	public String Activate(Object[] pParameter) {
		try {
			Server.getDataObject().deleteUserById(Integer.parseInt((String) pParameter[0]));
			return "User wurde gelöscht\n";
		} catch (Exception e) {
			e.printStackTrace();
			return "User wurde nicht gelöscht\n";
		}
	}

}
