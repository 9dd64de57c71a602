/*
 * Message asking for all users; the same serializable object carries the user list once
 * setAllUsers has filled it.
 */
package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.User;

import java.util.List;

/**
 * Die Anfrage nach allen Nutzern.
 */
public class GetAllUsersRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * alle Nutzer
	 */
	private List<User> _allUsers;

	/**
	 * Null until setAllUsers is called.
	 */
	public List<User> getAllUsers() {
		return _allUsers;
	}

	public void setAllUsers(List<User> pAllUsers) {
		_allUsers = pAllUsers;
	}
}
