/*
 * Produces one line per group known to the server's data object, in the form "#id name,
 * Mitglieder: n", where n is the size of that group's user list; with no groups it returns an
 * empty string.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Listing the groups
 *
 */
public class ListGroupCommand implements ICommandActivate {

@Override
public String Activate(Object[] pParameter) {
	String returnString = "";
	for(Group group : Server.getDataObject().getKnownGroupList()) {
		returnString += "#";
		returnString += group.getId();
		returnString += " ";
		returnString += group.getName();
		returnString += ", Mitglieder: ";
		returnString += group.getUser().size();
		returnString += "\n";
	}
	return returnString;
}
	
}
