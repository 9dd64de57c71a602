package de.obraRa.hwrchat.model;

/**
 * Der Anwesenheitsstatus eines Nutzers.
 */
public enum Status {
	ONLINE("online"), AWAY("abwesend"), OFFLINE("offline");

	/**
	 * der Wert, wie er am Nutzer gespeichert wird
	 */
	private final String _value;

	private Status(String pValue) {
		_value = pValue;
	}

	/**
	 * @return der Wert, wie er am Nutzer gespeichert wird
	 */
	public String toValue() {
		return _value;
	}
}
