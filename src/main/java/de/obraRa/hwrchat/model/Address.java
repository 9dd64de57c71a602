package de.obraRa.hwrchat.model;

import java.io.Serializable;

/**
 * Eine Adresse, an die Nachrichten geschickt werden koennen: ein Nutzer oder eine Gruppe.
 * Adressen sind gleich, wenn Art und Id gleich sind. Sortiert werden zuerst die Nutzer,
 * dann die Gruppen, jeweils nach dem Namen.
 */
public abstract class Address implements Serializable, Comparable<Address> {

	private static final long serialVersionUID = 1L;

	/**
	 * die Id aus der Datenbank
	 */
	private int _id;

	/**
	 * der Name
	 */
	private String _name;

	/**
	 * erzeugt eine Adresse
	 * @param pName der Name
	 * @param pId die Id
	 */
	protected Address(String pName, int pId) {
		_name = pName;
		_id = pId;
	}

	public int getId() {
		return _id;
	}

	public void setId(int pId) {
		_id = pId;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Nutzer vor Gruppen, dann nach dem Namen
	 */
	@Override
	public int compareTo(Address pOther) {
		if (pOther instanceof User != this instanceof User) {
			return this instanceof User ? -1 : 1;
		}
		return String.valueOf(_name).compareToIgnoreCase(String.valueOf(pOther._name));
	}

	/**
	 * gleich sind Adressen derselben Art mit derselben Id
	 */
	@Override
	public boolean equals(Object pOther) {
		return pOther != null && pOther.getClass() == getClass() && ((Address) pOther)._id == _id;
	}

	@Override
	public int hashCode() {
		return 31 * getClass().getName().hashCode() + _id;
	}

	@Override
	public String toString() {
		return _name;
	}
}
