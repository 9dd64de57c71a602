/*
 * Lists each user known to the server's data object on its own line as "#id name - lastName,
 * firstName"; an empty user list gives an empty string.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Daten-Liste des Benutzer Objecktes-Liste - Einträge in der Liste vorhanden.
 */
public class ListUserCommand implements ICommandActivate {

	@Override
	public String Activate(Object[] pParameter) {
		String returnString = "";
		for(User user : Server.getDataObject().getKnownUserList()) {
			returnString += "#";
			returnString += user.getId();
			returnString += " ";
			returnString += user.getName();
			
			// The nick name is followed by the last name, then the first name after a comma.
			returnString += " - ";
			returnString += user.getLastName();
			returnString += ", ";
			returnString += user.getFirstName();
			returnString += "\n";
		}
		return returnString;
	}

}
