package de.obraRa.hwrchat.clientTest.listener;

import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;
import de.obraRa.hwrchat.model.messages.TextMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;

/**
 * Wird vom Controller ueber die Nachrichten des Servers benachrichtigt.
 * Die Aufrufe kommen aus dem Lese-Thread des Controllers, nicht aus dem UI-Thread.
 */
public interface IMessageReceiveListener {

	/**
	 * die Antwort auf eine Anmeldung
	 * @param pMessage die Antwort
	 */
	void notifyLogin(ConnectionRequestMessage pMessage);

	/**
	 * geaenderte Daten eines Nutzers oder einer Gruppe
	 * @param pMessage die Nachricht
	 */
	void notifyAddressUpdate(UpdatedAdressMessage pMessage);

	/**
	 * eine Kontaktanfrage
	 * @param pMessage die Anfrage
	 */
	void notifyFriendshipRequest(FriendshipRequestMessage pMessage);

	/**
	 * eine Einladung in eine Gruppe
	 * @param pMessage die Einladung
	 */
	void notifyGroupRequest(GroupAttendRequestMessage pMessage);

	/**
	 * eine Anfrage, eine Datei zu empfangen
	 * @param pMessage die Anfrage
	 */
	void notifyFileTransferRequest(FileTransferRequestMessage pMessage);

	/**
	 * eine Textnachricht
	 * @param pMessage die Nachricht
	 */
	void notifyTextMessage(TextMessage pMessage);

	/**
	 * das Ergebnis einer Nutzersuche
	 * @param pMessage die Antwort
	 */
	void notifyFoundUsers(FindUserRequestMessage pMessage);

	/**
	 * ein Fehler, den der Nutzer sehen soll, z.B. die unterbrochene Verbindung zum Server
	 * @param pException der Fehler
	 */
	void notifyException(ShowableException pException);
}
