package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Group;

/**
 * Das Eroeffnen einer neuen Gruppe durch den Absender.
 */
public class OpenGroupMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * die neue Gruppe
	 */
	private Group _group;

	public Group getGroup() {
		return _group;
	}

	public void setGroup(Group pGroup) {
		_group = pGroup;
	}
}
