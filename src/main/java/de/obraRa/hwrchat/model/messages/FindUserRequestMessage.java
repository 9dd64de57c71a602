package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.User;

import java.util.List;

/**
 * Die Suche nach Nutzern, deren Name den Suchtext enthaelt.
 */
public class FindUserRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * der Suchtext
	 */
	private String _searchUserName;

	/**
	 * die gefundenen Nutzer
	 */
	private List<User> _foundUser;

	public String getSearchUserName() {
		return _searchUserName;
	}

	public void setSearchUserName(String pSearchUserName) {
		_searchUserName = pSearchUserName;
	}

	public List<User> getFoundUser() {
		return _foundUser;
	}

	public void setFoundUser(List<User> pFoundUser) {
		_foundUser = pFoundUser;
	}
}
