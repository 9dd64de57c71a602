package de.obraRa.hwrchat.model.messages;

/**
 * Die Anmeldung: der Absender traegt Name und Passwort, die Antwort den angemeldeten Nutzer
 * als Adressaten oder eine Fehlermeldung.
 */
public class ConnectionRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * die Fehlermeldung der Antwort
	 */
	private String _errorMessage;

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String pErrorMessage) {
		_errorMessage = pErrorMessage;
	}
}
