/*
 * Looks up the user by the integer id in the first parameter, sets the stored password to the hash
 * code of the fixed string "Password", and writes the user back with updateUser.
 */
package de.obraRa.hwrchat.server.shell.commands;

import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.server.Server;
import de.obraRa.hwrchat.server.shell.interfaces.ICommandActivate;

/**
 * Passwort zurück setzen
 *
 */
public class ResetPasswordCommand implements ICommandActivate {

	@Override
	public String Activate(Object[] pParameter) {
		try {
			User user = Server.getDataObject().getUserById(Integer.parseInt((String) pParameter[0]));
			
			user.setPassword("Password".hashCode());
			Server.getDataObject().updateUser(user);

			return "Passwort wurde zrückgesetzt";
		} catch (Exception e) {
			e.printStackTrace();
			return "Passwort wurde nicht zurückgesetzt";
		}
	}

}
