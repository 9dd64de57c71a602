package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Group;

import java.util.List;

/**
 * Die Suche nach Gruppen, deren Name den Suchtext enthaelt.
 */
public class FindGroupRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * der Suchtext
	 */
	private String _searchGroupName;

	/**
	 * die gefundenen Gruppen
	 */
	private List<Group> _foundGroup;

	public String getSearchGroupName() {
		return _searchGroupName;
	}

	public void setSearchGroupName(String pSearchGroupName) {
		_searchGroupName = pSearchGroupName;
	}

	public List<Group> getFoundGroup() {
		return _foundGroup;
	}

	public void setFoundGroup(List<Group> pFoundGroup) {
		_foundGroup = pFoundGroup;
	}
}
