package de.obraRa.hwrchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Eine Gruppe mit ihrem Gruender und ihren Teilnehmern.
 */
public class Group extends Address {

	private static final long serialVersionUID = 1L;

	/**
	 * der Gruender der Gruppe
	 */
	private User _founder;

	/**
	 * die Teilnehmer der Gruppe
	 */
	private List<User> _user = new ArrayList<User>();

	/**
	 * erzeugt eine Gruppe
	 * @param pName der Name
	 * @param pFounder der Gruender
	 * @param pId die Id
	 */
	public Group(String pName, User pFounder, int pId) {
		super(pName, pId);
		_founder = pFounder;
	}

	public User getFounder() {
		return _founder;
	}

	public void setFounder(User pFounder) {
		_founder = pFounder;
	}

	/**
	 * @return die Teilnehmer, nie null
	 */
	public List<User> getUser() {
		return _user;
	}

	public void addUser(User pUser) {
		_user.add(pUser);
	}
}
