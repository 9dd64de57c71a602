/*
 * Parses the first parameter as an integer group id and removes that group through the server's
 * data object, returning a success or failure message.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Gruppe entfernen
 */
public class RemoveGroupCommand implements ICommandActivate {

	
	 
	@Override
	public String Activate(Object[] pParameter) {
		try {
			Server.getDataObject().removeGroup(Integer.parseInt((String) pParameter[0]));
			return "Gruppe wurde gelöscht";
		} catch (Exception e) {
			e.printStackTrace();
			return "Gruppe wurde nicht gelöscht";
		}
	}

}
