package de.obraRa.hwrchat.model.messages;

/**
 * Eine Textnachricht an einen Nutzer oder eine Gruppe.
 */
public class TextMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * der Text
	 */
	private String _text;

	public String getText() {
		return _text;
	}

	public void setText(String pText) {
		_text = pText;
	}
}
