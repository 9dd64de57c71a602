package de.obraRa.hwrchat.clientTest.exceptionhandling;

/**
 * Ein Fehler, der dem Nutzer mit Titel und Text angezeigt wird.
 */
public class ShowableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * der Titel der Meldung
	 */
	private String _title;

	/**
	 * erzeugt die Exception
	 * @param pTitle der Titel der Meldung
	 * @param pMessage der Text der Meldung
	 */
	public ShowableException(String pTitle, String pMessage) {
		super(pMessage);
		_title = pTitle;
	}

	public String getTitle() {
		return _title;
	}
}
