package de.obraRa.hwrchat.model.messages;

/**
 * Die Registrierung eines neuen Nutzers: die Antwort traegt den Nutzer mit seiner Id
 * als Adressaten oder eine Fehlermeldung.
 */
public class RegisterRequestMessage extends AMessage {

	/**
	 * Client and server deserialize each other's messages, so this must stay the same on both
	 * sides.
	 */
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
