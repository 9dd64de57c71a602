/*
 * Message asking for all groups; the same serializable object carries the group list once
 * setAllGroups has filled it.
 */
package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Group;

import java.util.List;

/**
 * Die Anfrage nach allen Gruppen.
 */
public class GetAllGroupsRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * alle Gruppen
	 */
	private List<Group> _allGroups;

	/**
	 * Null until setAllGroups is called.
	 */
	public List<Group> getAllGroups() {
		return _allGroups;
	}

	public void setAllGroups(List<Group> pAllGroups) {
		_allGroups = pAllGroups;
	}
}
