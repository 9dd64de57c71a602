package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Status;

/**
 * Der Statuswechsel des Absenders; OFFLINE beendet die Sitzung.
 */
public class ChangeStatusMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * der neue Status
	 */
	private Status _status;

	public Status getStatus() {
		return _status;
	}

	public void setStatus(Status pStatus) {
		_status = pStatus;
	}
}
