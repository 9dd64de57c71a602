/*
 * Holds the German user-facing texts of the client view as static constants, grouped by the window
 * that shows them. The public ones are read by views in other packages, such as the contact list.
 * The protected request texts at the end are visible only in this package and to subclasses;
 * MainView uses them as titles and opening lines of its accept/decline dialogs.
 */
package de.obraRa.hwrchat.clientTest.view;

/**
 * beinhaltet Texte, die im client angezeigt werden.
 * 
 *
 */
public class TextConstants {

	// Main-Fenster
	public static final String TEXT_TITLE = "HWR-Chat Client";

	// Login-Fenster
	public static final String TEXT_LOGIN_INSTRUCTION = 
			"Herzlich Wilkommen zum Chat-Client der\n"
			+ "HWR Berlin. Bitte geben sie ihre Benutzerdaten\n"
			+ "ein. Sollten sie noch keine Anmeldedaten haben,\n"
			+ "oder ihre Anmeldedaten vergessen haben,\n"
			+ "wenden sie sich bitte an einen Administrator!";
	
	/**
	 * Labels for the two login input fields and the submit button.
	 */
	public static final String TEXT_LOGIN_NAME = "Name:";
	public static final String TEXT_LOGIN_PASSWORD = "Passwort:";
	public static final String TEXT_LOGIN_BUTTON = "Anmelden";


	// ContactListeFenster
	public static final String TEXT_CONTACTS_TITLE = "Kontakte:";
	/**
	 * Header label that ContactListView puts above the group entries, or at the end when there are
	 * no groups.
	 */
	public static final String TEXT_GROUP_TITLE = "Gruppen:";
	public static final String TEXT_SEARCH_USER_TITLE = "Kontakt suchen";
	public static final String TEXT_SEARCH_BUTTON = "Suchen";
	public static final String TEXT_FRIENDSHIP_REQUEST_TEXT = "Bitte nimm mich in deine Kontakte auf.";

	// Chat-Fenster
	public static final String TEXT_SEND_BUTTON = "Senden";
	public static final String TEXT_SEND_FILE_BUTTON = "Datei senden";
	public static final String TEXT_INVITE_BUTTON = "Einladen";

	// ToolTips
	public static final String TOOL_TIP_CREATE_GROUP = "neue Grupper erstellen";
	public static final String TOOL_TIP_SEARCH_CONTACT = "Kontakt suchen";
	public static final String TOOL_TIP_ADD_CONTACT = "Kontaktanfrage versenden";
	
	// GroupCreationComposite
	public static final String TEXT_SET_NAME_FOR_NEW_GROUP = "Bitte geben sie einen Namen f\u00fcr\ndie neu zu erstellende Gruppe an!";
	public static final String TEXT_CREATE_GROUP = "Grupper erstellen";
	public static final String TEXT_SEND_GROUP_CREATION_BUTTON = "Gruppe erstellen";
	
	// Zustimmungsanfragen
	protected static final String TEXT_GROUP_INVITATION = "Gruppeneinladung erhalten";
	/**
	 * MainView adds a line break and the group name after this text.
	 */
	protected static final String TEXT_GROUP_INVITATION_MESSAGE = "Wollen sie die einladung in folgende Gruppe annehmen:";
	protected static final String TEXT_FILE_TRANSFER_REQUEST = "Dateiversandanfrage erhalten";
	/**
	 * MainView adds the file name and a "Von:" line with the sender's name.
	 */
	protected static final String TEXT_FILE_TRANSFER_REQUEST_MESSAGE = "Wollen sie die folgende Datei annehmen?";
	protected static final String TEXT_FRIENDSHIP_REQUEST = "Kontaktanfrage erhalten";
	/**
	 * MainView adds the sender's name, a colon and the request's own message on the lines that
	 * follow.
	 */
	protected static final String TEXT_FRIENDSHIP_MESSAGE = "Ihnen wurde eine Kontaktanfrage gesendet: ";

}
