package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Address;

import java.io.Serializable;

/**
 * Die Basis aller Nachrichten zwischen Client und Server: Absender und Adressat.
 */
public abstract class AMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * der Absender
	 */
	private Address _sender;

	/**
	 * der Adressat
	 */
	private Address _addressee;

	public Address getSender() {
		return _sender;
	}

	public void setSender(Address pSender) {
		_sender = pSender;
	}

	public Address getAddressee() {
		return _addressee;
	}

	public void setAddressee(Address pAddressee) {
		_addressee = pAddressee;
	}
}
