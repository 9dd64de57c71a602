package de.obraRa.hwrchat.model.messages;

/**
 * Eine Kontaktanfrage und ihre Antwort (reverseRelation), angenommen oder nicht (validated).
 */
public class FriendshipRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * der Text der Anfrage
	 */
	private String _requestMessage;

	/**
	 * true bei der Antwort auf eine Anfrage
	 */
	private boolean _reverseRelation;

	/**
	 * true, wenn die Anfrage angenommen wurde
	 */
	private boolean _validated;

	public String getRequestMessage() {
		return _requestMessage;
	}

	public void setRequestMessage(String pRequestMessage) {
		_requestMessage = pRequestMessage;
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
