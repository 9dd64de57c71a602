package de.obraRa.hwrchat.server;

import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.Status;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.AMessage;
import de.obraRa.hwrchat.model.messages.ChangeStatusMessage;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FindGroupRequestMessage;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GetAllGroupsRequestMessage;
import de.obraRa.hwrchat.model.messages.GetAllUsersRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;
import de.obraRa.hwrchat.model.messages.OpenGroupMessage;
import de.obraRa.hwrchat.model.messages.RegisterRequestMessage;
import de.obraRa.hwrchat.model.messages.TextMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;
import de.obraRa.hwrchat.server.data.ServerDataDAO;
import de.obraRa.hwrchat.server.shell.CommandShell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Diese Klasse implement das Interface Runnable und stellt somit einen Thread, fuer working an dem
 * uebergebenen Socket dar. Insbesondere wird hier dann die Serialisierung bzw. Desiarillisierung der
 * Nachrichten uebernommen. Ebenfalls findet hier durch weitere Hilfsmethoden der Datenbankzugriff statt.
 * Die eingehenden Nachrichten werden hier an die entsprechenden Handler-Methoden weitergereicht.
 *
 */
public class ClientHandler implements Runnable {

	ObjectInputStream objectInputStream;
	ObjectOutputStream writer;
	Socket socket;
	Server server;
	private CommandShell _commandShell;
	private int _port;
	private ServerDataDAO _dataObject;
	private Map<Integer, ObjectOutputStream> _clientWriter;
	/**
	 * -1 means no user is logged in on this connection yet.
	 */
	int myUserId = -1;
	/**
	 * This holds messages for users who are not connected, keyed by user id and replayed at login.
	 */
	private Map<Integer, List<AMessage>> _offlineMessages;

	/**
	 * Der ClientHandler erstellt die Verbindung fuer einen Thread.
	 *
	 * Es werden die fuer den Betrieb notwendigen aus der Server-Klasse konfiguriert.
	 * @param clientSocket der Socket welche die Server-Verbindung aufnehmen soll
	 * @param pServer
	 */
	public ClientHandler(Socket clientSocket, Server pServer) {
		this.server = pServer;
		this._commandShell = this.server.getCommandShell();
		this._port = Server.getPort();
		this._dataObject = Server.getDataObject();
		this._clientWriter = server.getClientWriter();
		this._offlineMessages = Server.getOfflineMessages();
		try {
			this.socket = clientSocket;
			// The output stream is built before the input stream because the ObjectInputStream
			// constructor blocks until it reads the stream header. That header is written when the
			// peer builds its ObjectOutputStream. If both sides opened their input stream first,
			// each would wait for the other.
			this.writer = new ObjectOutputStream(socket.getOutputStream());
			this.objectInputStream = new ObjectInputStream(socket.getInputStream());

		} catch (Exception ex) {
			_commandShell.write("Verbindung wurde unterbrochen");

		}
	}

	/**
	 * Dieser Thread haelt fuer einen Clienten den offenen Socket.
	 *
	 * Hier werden die eingehenden Verbindungen durch einen Object Stream an die entsprechenden Handler weitergereicht.
	 * Die Verarbeitung der Daten findet hier ueberwiegend in den Handler Methoden statt.
	 */
	@Override
	public void run() {
		try {
			if (!this.socket.isClosed()) {
				Object receivedObject = null;

				// readObject() returns null only if a null was written. A closed connection ends
				// the loop with an exception instead, which the catch block below handles.
				while ((receivedObject = objectInputStream.readObject()) != null) {

					// Absender ist der angemeldete Nutzer, nicht der, den der Client nennt
					if (receivedObject instanceof AMessage && !(receivedObject instanceof ConnectionRequestMessage)
							&& !(receivedObject instanceof RegisterRequestMessage)) {
						((AMessage) receivedObject).setSender(this._dataObject.getUserById(this.myUserId));
					}

					if (receivedObject instanceof ConnectionRequestMessage) {
						loginHandler((ConnectionRequestMessage) receivedObject);
					} else if (receivedObject instanceof TextMessage) {
						TextMessage message = (TextMessage) receivedObject;
						textMessageHandler(message);

					} else if (receivedObject instanceof FriendshipRequestMessage) {
						FriendshipRequestMessage message = (FriendshipRequestMessage) receivedObject;
						friendshipRequestHandler(message);

					} else if (receivedObject instanceof UpdatedAdressMessage) {
						UpdatedAdressMessage message = (UpdatedAdressMessage) receivedObject;
						// nur die eigenen Daten des angemeldeten Nutzers
						if (message.getCurrentAdress() != null && this.myUserId != -1 && message.getCurrentAdress().getId() == this.myUserId) {
							this._dataObject.updateUser((User) message.getCurrentAdress());

							updateFriends(this.myUserId);
						}

					} else if (receivedObject instanceof ChangeStatusMessage) {

						ChangeStatusMessage message = (ChangeStatusMessage) receivedObject;
						_dataObject.getUserById(this.myUserId).setStatus(message.getStatus());
						updateFriends(this.myUserId);

						// Beim Wechsel auf offline wird die Verbindung beendet
						if (message.getStatus().equals(Status.OFFLINE)) {
							this._dataObject.getUserById(this.myUserId).setStatus(Status.OFFLINE.toValue());
							this._clientWriter.remove(this.myUserId);
							this.socket.close();
							Thread.currentThread().stop();
						}

					} else if (receivedObject instanceof OpenGroupMessage) {
						OpenGroupMessage message = (OpenGroupMessage) receivedObject;
						if (message.getSender() != null && message.getGroup() != null) {
							Group group = message.getGroup();
							group.setFounder((User) message.getSender());
							int groupId = this._dataObject.insertGroup(message.getGroup());
							// The founder joins as the first member before the update goes out, so
							// the founder also receives the new group.
							this._dataObject.attendGroup(message.getSender().getId(), groupId);
							updateGroupUsers(groupId);
						}

					} else if (receivedObject instanceof GroupAttendRequestMessage) {
						GroupAttendRequestMessage message = (GroupAttendRequestMessage) receivedObject;
						groupAttendHandler(message);

					} else if (receivedObject instanceof FindUserRequestMessage) {
						FindUserRequestMessage message = (FindUserRequestMessage) receivedObject;
						message.setFoundUser(this._dataObject.searchForUsers(message.getSearchUserName()));
						int recieverId = message.getSender().getId();
						// The result is returned only when the sender's writer is registered, that
						// is, when the sender is logged in.
						if (_clientWriter.containsKey(recieverId)) {
							_clientWriter.get(recieverId).writeObject(message);
						}
					} else if (receivedObject instanceof FileTransferRequestMessage) {
						FileTransferRequestMessage message = (FileTransferRequestMessage) receivedObject;
						fileTransferRequestHandler(message);

					} else if (receivedObject instanceof RegisterRequestMessage) {
						RegisterRequestMessage serverRegisterStatusMessage = registerHandler((RegisterRequestMessage) receivedObject);
						writeObjectToSocket(serverRegisterStatusMessage);

					} else if (receivedObject instanceof FindGroupRequestMessage) {
						FindGroupRequestMessage message = (FindGroupRequestMessage) receivedObject;
						message.setFoundGroup(this._dataObject.searchForGroups(message.getSearchGroupName()));
						int recieverId = message.getSender().getId();
						if (_clientWriter.containsKey(recieverId)) {
							_clientWriter.get(recieverId).writeObject(message);
						}

					} else if (receivedObject instanceof GetAllUsersRequestMessage) {
						GetAllUsersRequestMessage message = (GetAllUsersRequestMessage) receivedObject;
						message.setAllUsers(this._dataObject.getKnownUserList());
						// This reply goes to this connection's own writer, so it is sent even
						// before login.
						writeObjectToSocket(message);

					} else if (receivedObject instanceof GetAllGroupsRequestMessage) {
						GetAllGroupsRequestMessage message = (GetAllGroupsRequestMessage) receivedObject;
						message.setAllGroups(this._dataObject.getKnownGroupList());
						writeObjectToSocket(message);
					}
				}
				receivedObject = null;
			}

		} catch (Exception e) {
			_commandShell.write("Verbindung wurde unterbrochen");
			try {
				this.socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A value of -1 means nobody logged in on this connection, so there is no status to
			// reset and no writer to remove.
			if (this.myUserId != -1) {
				this._dataObject.getUserById(this.myUserId).setStatus(Status.OFFLINE.toValue());
				// Friends are told about the offline status before the writer is removed.
				// updateFriends writes only to friends, never to this user.
				updateFriends(this.myUserId);
				this._clientWriter.remove(this.myUserId);
				Thread.currentThread().stop();
			}
		}
	}

	/**
	 * Reagiert auf eine ankommende Filetransfernachricht.
	 * <p>
	 * Handelt es sich um eine Anfrage nach einem Filetransfer, wird sie an den eingeloggten Empfänger weitergereicht.
	 * Bei einer bestätigten Antwort wird die IP-Adresse des ursprünglichen Empfängers eingetragen
	 * und die Nachricht an den Adressaten zurückgereicht.
	 *
	 * @param message die Filetransfernachricht
	 * @throws IOException
	 * @see FileTransferRequestMessage
	 */
	private void fileTransferRequestHandler(FileTransferRequestMessage message) throws IOException {
		int recieverId = message.getAddressee().getId();
		if (!message.isReverseRelation()) {
			if (message.getRequestFile().getName() != null) {
				if (_clientWriter.containsKey(recieverId)) {
					_clientWriter.get(recieverId).writeObject(message);
				}
			}
		} else {
			if (message.isValidated()) {
				// This handler reads the reply from the user who was asked. So the address
				// recorded here is that user's address, and it is forwarded to the original
				// requester.
				message.setIpAdressFromOriginalReciever(this.socket.getInetAddress());
				_commandShell.write(message.getSender()
						+ "will eine Datei verschicken an die Ip:"
						+ message.getIpAdressFromOriginalReciever()
						+ " mit dem Port: " + message.getFileTransferPort());
				if (_clientWriter.containsKey(recieverId)) {
					_clientWriter.get(recieverId).writeObject(message);
				}
			}
		}
	}

	/**
	 * Verarbeitet die Nachricht eines anstehenden Gruppenbeitritts.
	 *
	 * Es sind auch an dieser Stelle wieder die Reverserelationen zu prüfen, um ggbf. den bzw. die User in die entsprechenden
	 * Listen einzutragen.
	 * Die Nachricht wird anschließend an die entsprechenden Ziele weitergereicht. Bei Validierung darf hier nicht vergessen werden weitere
	 * Updates an die entsprechenden Ziele rein zu reichen.
	 * Ebenso soll ein entsprechender Eintrag in der Datenbank durchgeführt werden.
	 *
	 * Weiße Flecken :
	 * 		Es wurde kein negativer response konstruiert!
	 *
	 * @param message die Gruppenzugriffsnachricht
	 * @throws IOException
	 * @see GroupAttendRequestMessage
	 */
	private void groupAttendHandler(GroupAttendRequestMessage message) throws IOException {
		int requesterId = message.getSender().getId();
		if (!message.isReverseRelation()) {
			int recipientId = message.getAddressee().getId();
			// An invitation is not forwarded when the addressee is already a member of the group.
			if (!this._dataObject.userIsInGroup(recipientId, message.getGroup().getId())) {
				if (_clientWriter.containsKey(recipientId)) {
					_clientWriter.get(recipientId).reset();
					_clientWriter.get(recipientId).writeObject(message);
					_commandShell.write(message.getSender().getName() + "sendet weiter an id: " + recipientId);
				} else {
					// Invitations to users who are not connected wait in the offline queue. They
					// are replayed at the user's next login.
					_offlineMessages.get(recipientId).add(message);
				}
			}
		} else {
			_commandShell.write(message.getSender().getName() + "hat zurückgeschrieben:");
			if (message.isValidated()) {
				// By this point the sender has been replaced with the logged-in user, who is the
				// invitee answering. So it is the replying user who joins the group, not the one
				// who sent the invitation.
				_dataObject.attendGroup(requesterId, message.getGroup().getId());
				updateGroupUsers(message.getGroup().getId());
			}
		}
	}

	/**
	 * Verarbeitet Text-Nachrichten, indem sie an den eingeloggten Empfänger bzw. an alle eingeloggten Gruppenteilnehmer weitergereicht werden.
	 * Nachrichten an offline User haben im Moment noch eine Sonderbehandlung. Hier werden die Nachrichten erstmal in einer Liste gespeichert.
	 * Sobald der User sich einloggt werden diese Nachrichten an diesen Nutzer geschickt und die Liste geleert.
	 *
	 * @param message die Textnachricht
	 * @throws IOException
	 * @see TextMessage
	 */
	private void textMessageHandler(TextMessage message) throws IOException {
		// Definiere Receiver
		int recieverId = message.getAddressee().getId();
		if (message.getAddressee() instanceof Group) {
			// Gruppennachricht an alle eingeloggten Teilnehmer außer dem Sender
			Group sendToGroup = this._dataObject.getGroupById(recieverId);

			for (User groupUser : sendToGroup.getUser()) {
				if (_clientWriter.containsKey(groupUser.getId())) {
					// A group message is sent to every connected member except its own sender.
					if (groupUser.getId() != message.getSender().getId()) {
						_clientWriter.get(groupUser.getId()).writeObject(message);
					}
				}
			}
		} else {
			// Wenn user eingeloggt

			if (_clientWriter.containsKey(recieverId)) {
				_clientWriter.get(recieverId).writeObject(message);
			} else {
				// Speichere die Nachricht in einer Liste für die offlineMessages
				_offlineMessages.get(recieverId).add(message);
			}
		}
	}

	/**
	 * Verarbeitet die Freundschaftsnachrichten, sofern sich nicht bereits beide Partner als Freunde in der Datenbank bekannt sind.
	 *
	 * Bei einer neuen Anfrage wird ein Eintrag in der Datenbank vorgenommen und die Anfrage an den Adressaten weitergereicht.
	 * Bei einer Antwort wird die Beziehung bestätigt oder wieder entfernt.
	 *
	 * @param message die Freundschaftsanfage
	 * @throws IOException
	 * @see FriendshipRequestMessage
	 */
	private void friendshipRequestHandler(FriendshipRequestMessage message) throws IOException {
		int requesterId = message.getSender().getId();
		int recipientId = message.getAddressee().getId();
		if (!message.isReverseRelation()) {
			// A request is stored and forwarded only once. Repeating it while the relation exists
			// does nothing.
			if (!this._dataObject.userKnowsUser(requesterId, recipientId)) {
				this._dataObject.addUserKnowsUserRelation(requesterId, recipientId);
				if (this._clientWriter.containsKey(recipientId)) {
					this._clientWriter.get(recipientId).writeObject(message);
				} else {
					this._offlineMessages.get(recipientId).add(message);
				}
			}
		} else {
			// The sender here is the replying user B, and the addressee is the original requester
			// A. A→B was stored when the request came in, so accepting adds B→A. Declining removes
			// A→B again.
			if (message.isValidated()) {
				this._dataObject.addUserKnowsUserRelation(requesterId, recipientId);
				// Both users get the other's current data after the friendship is confirmed.
				updateFriends(recipientId);
				updateFriends(requesterId);
			} else {
				this._dataObject.removeUserKnowsUserRelation(recipientId, requesterId);
			}
		}
	}

	/**
	 * Verarbeitet die Login-Anfragen.
	 *
	 * Hier wird das Passwort überprüft und gegebenenfalls der Nutzer als online gesetzt.
	 * Anschließend wird die response erstellt und an den abgehenden Client gesendet.
	 *
	 * @param loginMessage die Loginnachricht
	 */
	private void loginHandler(ConnectionRequestMessage loginMessage) {
		User userData = (User) loginMessage.getSender();

		String nickname = userData.getName();
		int password = userData.getPassword();

		ConnectionRequestMessage connectionMessage = new ConnectionRequestMessage();
		User loginUser = this._dataObject.getUserByName(nickname);

		if (loginUser != null) {
			if (loginUser.checkPassword(password)) {
				// Login is refused while the stored status is ONLINE or AWAY. This keeps a second
				// connection from taking over a user who is already online.
				if (!this._dataObject.getUserById(loginUser.getId()).getStatus()
						.equals(Status.ONLINE.toValue())
						&& !this._dataObject
						.getUserById(loginUser.getId())
						.getStatus().equals(Status.AWAY.toValue())) {

					connectionMessage.setAddressee(loginUser);
					loginUser.setStatus(Status.ONLINE.toValue());
					_commandShell.write("User " + loginUser.getName() + " ist online");

					// Hole vom angemeldeten Nutzer seine ID
					// Mit der ClientID wird dem Nutzer ein Zugang über den OutputStream des Sockets ermoeglicht
					// Nutzer werden über ihre ID identifiziert
					this.myUserId = loginUser.getId();
					// Once the writer is registered under the user id, other handlers can reach
					// this client. They treat the presence of this key as "logged in".
					this._clientWriter.put(myUserId, this.writer);
					updateFriends(this.myUserId);

				} else {
					connectionMessage.setAddressee(null);
					connectionMessage.setErrorMessage("User ist bereits eingeloggt");
				}
			} else {
				connectionMessage.setAddressee(null);
				connectionMessage.setErrorMessage("Passwort falsch");
			}
		} else {
			connectionMessage.setAddressee(null);
			connectionMessage.setErrorMessage("Nutzername gibt es nicht");
		}

		writeObjectToSocket(connectionMessage);

		// Jede Anfrage, welche bis jetzt noch nicht gesendet wurde, nachsenden

		if (_offlineMessages.containsKey(myUserId)) {
			for (AMessage offlineMessage : this._offlineMessages.get(this.myUserId)) {
				try {
					// Queued messages go out 50 ms apart. Replaying 20 messages therefore blocks
					// this handler for about one second.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					this._clientWriter.get(this.myUserId).reset();
					this._clientWriter.get(this.myUserId).writeObject(offlineMessage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// After the replay, the user's queue is replaced with a fresh empty list. Messages that
		// arrive while the user is offline again collect there.
		List<AMessage> offlineMessagesList = new ArrayList<AMessage>();
		// Leere die Liste
		_offlineMessages.remove(this.myUserId);
		_offlineMessages.put(this.myUserId, offlineMessagesList);
	}

	/**
	 * Verarbeitet die Registrierungsanfrage.
	 *
	 * Es wird geprüft, ob der Username bereits vergeben ist und gegebenfalls ein Eintrag in der Datenbank vorgenommen.
	 * Anschließend wird die response erstellt und zurückgegeben.
	 *
	 * @param registerMessage
	 * @return
	 */
	private RegisterRequestMessage registerHandler(RegisterRequestMessage registerMessage){
		User userData = (User) registerMessage.getSender();

		String nickname = userData.getName();

		User loginUser = this._dataObject.getUserByName(nickname);
		RegisterRequestMessage returnMessage;

		if (loginUser == null) {
			int id = this._dataObject.insertUser(userData);
			userData.setId(id);
			// Each new user starts with an empty offline queue. The handlers that queue messages
			// call get(id).add(...) on it.
			_offlineMessages.put(id, new ArrayList<AMessage>());

			returnMessage = new RegisterRequestMessage();

			returnMessage.setAddressee(userData);
		} else {
			returnMessage = new RegisterRequestMessage();

			returnMessage.setAddressee(null);

			returnMessage.setErrorMessage("Username ist bereits vergeben");
		}
		return returnMessage;
	}

	/**
	 * Schickt an die eingeloggten Freunde die geänderten Adressdaten des eigenen Nutzers.
	 *
	 * @param userId
	 */
	private void updateFriends(int userId) {
		// Negative ids, such as -1 before login, have no stored user, so nothing is sent.
		if (userId < 0) {
			return;
		}
		User ownUser = this._dataObject.getUserById(userId);
		UpdatedAdressMessage message = new UpdatedAdressMessage();
		message.setCurrentAdress(ownUser);

		for (User friendUser : ownUser.getKnowingUsers()) {
			if (this._clientWriter.containsKey(friendUser.getId())) {
				try {
					// Here the same User objects go out again and again with new status or contact
					// data. reset() forces a full copy each time, so the friend sees the current
					// values.
					this._clientWriter.get(friendUser.getId()).reset();
					this._clientWriter.get(friendUser.getId()).writeObject(message);
				} catch (IOException e) {
					System.out.println("Senden an einen Freund fehlgeschlagen des Users: " + ownUser.getName());
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Schickt an die eingeloggten Gruppenteilnehmer die geänderten Adressdaten der Gruppe.
	 *
	 * @param groupId
	 */
	private void updateGroupUsers(int groupId) {
		// A negative id has no stored group, so nothing is sent.
		if (groupId < 0) {
			return;
		}
		Group ownGroup = this._dataObject.getGroupById(groupId);
		UpdatedAdressMessage message = new UpdatedAdressMessage();
		message.setCurrentAdress(ownGroup);
		for (User attendsUser : ownGroup.getUser()) {
			if (this._clientWriter.containsKey(attendsUser.getId())) {
				try {
					this._clientWriter.get(attendsUser.getId()).reset();
					this._clientWriter.get(attendsUser.getId()).writeObject(message);
					_commandShell.write("Es wurde die Gruppe " + ownGroup.getId() + " geändert");
				} catch (IOException e) {
					System.out.println("Senden an einen Teilnehmer der Gruppe fehlgeschlagen : " + ownGroup.getName());
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Der Befehl zum eigentlichen versenden eines Objektes an den Ziel-Socket.
	 * Es handelt sich hier um eine Hilfsmethode.
	 *
	 * @param object
	 */
	private void writeObjectToSocket(Object object) {
		try {
			// reset() clears the stream's table of objects it has already written. Without it,
			// resending a User or Group that has changed since it was last sent arrives as a
			// back-reference to the old copy, so the client would keep the old state.
			writer.reset();
			writer.writeObject(object);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Konnte das Objekt nicht senden");
		}
	}


}
