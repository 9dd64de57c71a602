package de.obraRa.hwrchat.model.messages;

import de.obraRa.hwrchat.model.Address;

/**
 * Die geaenderten Daten eines Nutzers oder einer Gruppe.
 */
public class UpdatedAdressMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * die aktuelle Adresse
	 */
	private Address _currentAdress;

	public Address getCurrentAdress() {
		return _currentAdress;
	}

	public void setCurrentAdress(Address pCurrentAdress) {
		_currentAdress = pCurrentAdress;
	}
}
