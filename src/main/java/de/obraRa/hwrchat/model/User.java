package de.obraRa.hwrchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Nutzer des Chats mit Passwort (dem Hashwert, den der Client schickt), Status,
 * Profilangaben, seinen Kontakten und seinen Gruppen.
 */
public class User extends Address {

	private static final long serialVersionUID = 1L;

	/**
	 * der Hashwert des Passworts
	 */
	private int _password;

	/**
	 * der Status als {@link Status#toValue()}; neue Nutzer sind offline
	 */
	private String _status = Status.OFFLINE.toValue();

	/**
	 * die Kontakte des Nutzers
	 */
	private List<User> _knowingUsers = new ArrayList<User>();

	/**
	 * die Gruppen des Nutzers
	 */
	private List<Group> _knowingGroups = new ArrayList<Group>();

	/**
	 * Profilangaben
	 */
	private String _city;
	private String _course;
	private String _firstName;
	private String _lastName;
	private String _hobby;
	private String _mobile;
	private String _eMail;
	private String _profilePictureLink;
	private String _statusMessage;

	/**
	 * erzeugt einen Nutzer
	 * @param pName der Nickname
	 * @param pPassword der Hashwert des Passworts
	 * @param pId die Id
	 */
	public User(String pName, int pPassword, int pId) {
		super(pName, pId);
		_password = pPassword;
	}

	/**
	 * prueft das Passwort
	 * @param pPassword der Hashwert des eingegebenen Passworts
	 * @return true, wenn es stimmt
	 */
	public boolean checkPassword(int pPassword) {
		return _password == pPassword;
	}

	/**
	 * uebernimmt die Profilangaben des uebergebenen Nutzers
	 * @param pUser der Nutzer mit den neuen Angaben
	 */
	public void updateInformations(User pUser) {
		_city = pUser.getCity();
		_course = pUser.getCourse();
		_firstName = pUser.getFirstName();
		_lastName = pUser.getLastName();
		_hobby = pUser.getHobby();
		_mobile = pUser.getMobile();
		_eMail = pUser.getEMail();
		_profilePictureLink = pUser.getProfilePictureLink();
		_statusMessage = pUser.getStatusMessage();
	}

	public int getPassword() {
		return _password;
	}

	public void setPassword(int pPassword) {
		_password = pPassword;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String pStatus) {
		_status = pStatus;
	}

	public void setStatus(Status pStatus) {
		_status = pStatus.toValue();
	}

	public List<User> getKnowingUsers() {
		return _knowingUsers;
	}

	public void addKnowingUsers(User pUser) {
		_knowingUsers.add(pUser);
	}

	public List<Group> getKnowingGroups() {
		return _knowingGroups;
	}

	public void addKnowingGroup(Group pGroup) {
		_knowingGroups.add(pGroup);
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String pCity) {
		_city = pCity;
	}

	public String getCourse() {
		return _course;
	}

	public void setCourse(String pCourse) {
		_course = pCourse;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String pFirstName) {
		_firstName = pFirstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String pLastName) {
		_lastName = pLastName;
	}

	public String getHobby() {
		return _hobby;
	}

	public void setHobby(String pHobby) {
		_hobby = pHobby;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String pMobile) {
		_mobile = pMobile;
	}

	public String getEMail() {
		return _eMail;
	}

	public void setEMail(String pEMail) {
		_eMail = pEMail;
	}

	public String getProfilePictureLink() {
		return _profilePictureLink;
	}

	public void setProfilePictureLink(String pProfilePictureLink) {
		_profilePictureLink = pProfilePictureLink;
	}

	public String getStatusMessage() {
		return _statusMessage;
	}

	public void setStatusMessage(String pStatusMessage) {
		_statusMessage = pStatusMessage;
	}
}
