package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Group;

/**
 * Eine Einladung in eine Gruppe und ihre Antwort (reverseRelation), angenommen oder nicht (validated).
 */
public class GroupAttendRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * die Gruppe
	 */
	private Group _group;

	/**
	 * true bei der Antwort auf eine Einladung
	 */
	private boolean _reverseRelation;

	/**
	 * true, wenn die Einladung angenommen wurde
	 */
	private boolean _validated;

	public Group getGroup() {
		return _group;
	}

	public void setGroup(Group pGroup) {
		_group = pGroup;
	}

	public boolean isReverseRelation() {
		return _reverseRelation;
	}

	public void setReverseRelation(boolean pReverseRelation) {
		_reverseRelation = pReverseRelation;
	}

	public boolean isValidated() {
		return _validated;
	}

	public void setValidated(boolean pValidated) {
		_validated = pValidated;
	}
}
