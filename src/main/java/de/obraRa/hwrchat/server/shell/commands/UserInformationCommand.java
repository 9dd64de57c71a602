/*
 * Looks up one user by the integer id in the first parameter and returns four lines: id, nick
 * name, e-mail and first name, each ending in a newline.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Informationen eines Benutzers
 */
public class UserInformationCommand implements ICommandActivate {

	@Override
	public String Activate(Object[] pParameter) {
		// No exception is caught here, so a missing or non-numeric parameter throws out of
		// Activate instead of returning a message.
		User user = Server.getDataObject().getUserById(Integer.parseInt((String) pParameter[0]));
		String returnString = "";
		
		returnString += "ID: " + user.getId();
		returnString += "\n";
		returnString += "Nick-Name: " + user.getName();
		returnString += "\n";
		returnString += "E-Mail: " + user.getEMail();
		returnString += "\n";
		returnString += "First name: " + user.getFirstName();
		returnString += "\n";

		return returnString;
	}

}
