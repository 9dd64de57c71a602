package de.obraRa.hwrchat.clientTest.controller;

import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.clientTest.listener.IMessageReceiveListener;
import de.obraRa.hwrchat.model.Address;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.Status;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.AMessage;
import de.obraRa.hwrchat.model.messages.ChangeStatusMessage;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;
import de.obraRa.hwrchat.model.messages.OpenGroupMessage;
import de.obraRa.hwrchat.model.messages.TextMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Der Controller des Clients: haelt die Verbindung zum Server, schickt die Nachrichten der Views
 * und reicht die Nachrichten des Servers aus einem eigenen Thread an die Listener weiter.
 */
public class Controller {

	/**
	 * der Ordner, in dem empfangene Dateien gespeichert werden
	 */
	public static final File DOWNLOAD_FOLDER = new File("Downloads");

	/**
	 * die Listener
	 */
	private List<IMessageReceiveListener> _listeners = new CopyOnWriteArrayList<IMessageReceiveListener>();

	/**
	 * die offenen Angebote, je eines als Paar aus Datei und Nutzer, dem sie angeboten wurde
	 */
	private List<List<Object>> _fileOffers = new CopyOnWriteArrayList<List<Object>>();

	/**
	 * die Verbindung zum Server
	 */
	private Socket _socket;

	/**
	 * der Ausgabestrom zum Server
	 */
	private ObjectOutputStream _writer;

	/**
	 * der angemeldete Nutzer, wie ihn die Antwort auf die Anmeldung traegt
	 */
	private User _user;

	/**
	 * verbindet sich mit dem Server aus den Einstellungen und startet den Lese-Thread
	 * @throws ShowableException wenn der Server nicht erreichbar ist
	 */
	public void connectToServer() throws ShowableException {
		// Host and port come from the client configuration. A missing or non-numeric port makes
		// parseInt throw, and the catch below turns that into the same "not reachable" message.
		Map<String, String> configs = new ConfigManager(false).readConfig();
		final ObjectInputStream reader;
		try {
			_socket = new Socket(configs.get("ServerHost"), Integer.parseInt(configs.get("ServerPort")));
			// The output stream is created and flushed before the input stream. The
			// ObjectInputStream constructor blocks until the server's stream header arrives, so if
			// both sides opened their input first, both would wait forever.
			_writer = new ObjectOutputStream(_socket.getOutputStream());
			_writer.flush();
			reader = new ObjectInputStream(_socket.getInputStream());
		} catch (Exception e) {
			throw new ShowableException("Server nicht erreichbar", "Der Server " + configs.get("ServerHost") + ":"
					+ configs.get("ServerPort") + " ist nicht erreichbar.\n" + e.getMessage());
		}
		// The reader thread runs until readObject throws. Exceptions from listeners are caught
		// inside the loop, so only stream errors end it.
		Thread readerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						try {
							receive(reader.readObject());
						} catch (RuntimeException e) {
							// ein fehlerhafter Listener beendet den Empfang nicht
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					// Verbindung beendet; ohne quitClient wird der Nutzer benachrichtigt
					if (!_socket.isClosed()) {
						ShowableException exception = new ShowableException("Verbindung unterbrochen",
								"Die Verbindung zum Server wurde unterbrochen.");
						for (IMessageReceiveListener listener : _listeners) {
							listener.notifyException(exception);
						}
					}
				}
			}
		});
		// As a daemon, the thread does not keep the JVM running after the windows are closed.
		readerThread.setDaemon(true);
		readerThread.start();
	}

	/**
	 * reicht eine Nachricht des Servers an die Listener weiter
	 * @param pObject die Nachricht
	 */
	private void receive(Object pObject) {
		// Only an answer that carries an addressee is a successful login. That user becomes the
		// sender of every later message, and it stays null until then.
		if (pObject instanceof ConnectionRequestMessage && ((ConnectionRequestMessage) pObject).getAddressee() != null) {
			_user = (User) ((ConnectionRequestMessage) pObject).getAddressee();
		} else if (pObject instanceof UpdatedAdressMessage && _user != null) {
			Address address = ((UpdatedAdressMessage) pObject).getCurrentAdress();
			// The stale copy of a contact is removed before the new one is added. This relies on
			// equals matching the old and new copy of the same user. The user's own entry is
			// skipped.
			if (address instanceof User && !address.equals(_user)) {
				_user.getKnowingUsers().remove(address);
				_user.addKnowingUsers((User) address);
			}
		} else if (pObject instanceof FileTransferRequestMessage && ((FileTransferRequestMessage) pObject).isValidated()) {
			sendFile((FileTransferRequestMessage) pObject);
		}
		// Each message reaches at most one notify method, the first type that matches. Message
		// types not listed here reach no listener.
		for (IMessageReceiveListener listener : _listeners) {
			if (pObject instanceof ConnectionRequestMessage) {
				listener.notifyLogin((ConnectionRequestMessage) pObject);
			} else if (pObject instanceof UpdatedAdressMessage) {
				listener.notifyAddressUpdate((UpdatedAdressMessage) pObject);
			} else if (pObject instanceof FriendshipRequestMessage) {
				listener.notifyFriendshipRequest((FriendshipRequestMessage) pObject);
			} else if (pObject instanceof GroupAttendRequestMessage) {
				listener.notifyGroupRequest((GroupAttendRequestMessage) pObject);
			} else if (pObject instanceof FileTransferRequestMessage && !((FileTransferRequestMessage) pObject).isReverseRelation()) {
				listener.notifyFileTransferRequest((FileTransferRequestMessage) pObject);
			} else if (pObject instanceof TextMessage) {
				listener.notifyTextMessage((TextMessage) pObject);
			} else if (pObject instanceof FindUserRequestMessage) {
				listener.notifyFoundUsers((FindUserRequestMessage) pObject);
			}
		}
	}

	/**
	 * schickt dem Empfaenger, der die Datei angenommen hat, ihren Inhalt
	 * @param pAnswer die angenommene Antwort mit Adresse und Port des Empfaengers
	 */
	private void sendFile(final FileTransferRequestMessage pAnswer) {
		// nur eine Datei, die diesem Nutzer angeboten wurde, einmal je Angebot
		if (!_fileOffers.remove(Arrays.<Object>asList(pAnswer.getRequestFile(), pAnswer.getSender()))) {
			return;
		}
		// The file is copied on its own thread so the reader thread keeps receiving meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (Socket socket = new Socket(pAnswer.getIpAdressFromOriginalReciever(), pAnswer.getFileTransferPort());
						OutputStream out = socket.getOutputStream()) {
					Files.copy(pAnswer.getRequestFile().toPath(), out);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * nimmt eine Datei an: wartet auf einem freien Port auf ihren Inhalt, schickt dem Absender
	 * die angenommene Antwort mit diesem Port und speichert die Datei im Download-Ordner
	 * @param pSender der Absender der Datei
	 * @param pFile die angebotene Datei
	 */
	public void acceptFileTransfer(Address pSender, File pFile) {
		final ServerSocket serverSocket;
		try {
			// Port 0 lets the system pick a free port. The chosen number goes to the sender in the
			// answer below.
			serverSocket = new ServerSocket(0);
			// kommt der Absender nicht binnen einer Minute, wird nicht laenger gewartet
			serverSocket.setSoTimeout(60000);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// An existing file is never overwritten. For "a.txt" the name tried next is "1_a.txt",
		// then "2_a.txt".
		DOWNLOAD_FOLDER.mkdirs();
		File target = new File(DOWNLOAD_FOLDER, pFile.getName());
		for (int xIndex = 1; target.exists(); xIndex++) {
			target = new File(DOWNLOAD_FOLDER, xIndex + "_" + pFile.getName());
		}
		final File targetFile = target;
		// The server socket is already bound, so the sender can connect once it gets the answer.
		// After 60 s without a connection, accept throws and the socket is closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (ServerSocket server = serverSocket; Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
					Files.copy(in, targetFile.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		FileTransferRequestMessage answer = new FileTransferRequestMessage();
		answer.setSender(_user);
		answer.setAddressee(pSender);
		answer.setRequestFile(pFile);
		// Reverse relation plus validated marks this as an acceptance. The sender's controller
		// then passes it to sendFile.
		answer.setReverseRelation(true);
		answer.setValidated(true);
		answer.setFileTransferPort(serverSocket.getLocalPort());
		send(answer);
	}

	/**
	 * meldet sich mit Name und Passwort an
	 * @param pName der Nickname
	 * @param pPassword das Passwort; geschickt wird sein Hashwert
	 */
	public void login(String pName, String pPassword) {
		ConnectionRequestMessage message = new ConnectionRequestMessage();
		message.setSender(new User(pName, pPassword.hashCode(), -1));
		send(message);
	}

	/**
	 * schickt einen Text an einen Nutzer oder eine Gruppe
	 * @param pAddressee der Adressat
	 * @param pText der Text
	 */
	public void sendText(Address pAddressee, String pText) {
		TextMessage message = new TextMessage();
		message.setText(pText);
		send(message, pAddressee);
	}

	/**
	 * sucht Nutzer, deren Name den Text enthaelt
	 * @param pName der Suchtext
	 */
	public void searchUser(String pName) {
		FindUserRequestMessage message = new FindUserRequestMessage();
		message.setSearchUserName(pName);
		send(message, null);
	}

	/**
	 * schickt einem Nutzer eine Kontaktanfrage
	 * @param pUser der Nutzer
	 * @param pText der Text der Anfrage
	 */
	public void sendFriendshipRequest(User pUser, String pText) {
		FriendshipRequestMessage message = new FriendshipRequestMessage();
		message.setRequestMessage(pText);
		send(message, pUser);
	}

	/**
	 * nimmt eine Kontaktanfrage an
	 * @param pAsker der Absender der Anfrage
	 */
	public void acceptFriendRequest(Address pAsker) {
		FriendshipRequestMessage message = new FriendshipRequestMessage();
		message.setReverseRelation(true);
		message.setValidated(true);
		send(message, pAsker);
	}

	/**
	 * eroeffnet eine neue Gruppe
	 * @param pName der Name der Gruppe
	 */
	public void openGroup(String pName) {
		OpenGroupMessage message = new OpenGroupMessage();
		message.setGroup(new Group(pName, _user, -1));
		send(message, null);
	}

	/**
	 * laedt einen Kontakt in eine Gruppe ein
	 * @param pGroup die Gruppe
	 * @param pUser der Kontakt
	 */
	public void inviteToGroup(Group pGroup, User pUser) {
		GroupAttendRequestMessage message = new GroupAttendRequestMessage();
		message.setGroup(pGroup);
		send(message, pUser);
	}

	/**
	 * nimmt eine Einladung in eine Gruppe an
	 * @param pGroup die Gruppe
	 */
	public void acceptGroupRequest(Group pGroup) {
		GroupAttendRequestMessage message = new GroupAttendRequestMessage();
		message.setGroup(pGroup);
		message.setReverseRelation(true);
		message.setValidated(true);
		send(message, null);
	}

	/**
	 * bietet einem Nutzer eine Datei an
	 * @param pUser der Nutzer
	 * @param pFile die Datei
	 */
	public void sendFileRequest(User pUser, File pFile) {
		FileTransferRequestMessage message = new FileTransferRequestMessage();
		message.setRequestFile(pFile);
		// The offer is recorded before sending, so an answer can be matched. The list pair is
		// compared by the equals of the file and the user.
		_fileOffers.add(Arrays.<Object>asList(pFile, pUser));
		send(message, pUser);
	}

	/**
	 * meldet den Nutzer ab und schliesst die Verbindung
	 */
	public void quitClient() {
		if (_socket == null || _socket.isClosed()) {
			return;
		}
		// OFFLINE goes out before the socket closes. Closing makes the reader's readObject fail,
		// and the isClosed check then suppresses the disconnect notice.
		ChangeStatusMessage message = new ChangeStatusMessage();
		message.setStatus(Status.OFFLINE);
		send(message, null);
		try {
			_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * schickt eine Nachricht vom angemeldeten Nutzer
	 * @param pMessage die Nachricht
	 * @param pAddressee der Adressat
	 */
	private void send(AMessage pMessage, Address pAddressee) {
		// The sender is the logged-in user, or null before login.
		pMessage.setSender(_user);
		pMessage.setAddressee(pAddressee);
		send(pMessage);
	}

	/**
	 * schickt eine Nachricht an den Server
	 * @param pMessage die Nachricht
	 */
	private synchronized void send(AMessage pMessage) {
		try {
			// reset clears the stream's table of written objects. An object sent again, such as
			// the user after its contacts changed, is then written with its current state instead
			// of as a back-reference to the first copy.
			_writer.reset();
			_writer.writeObject(pMessage);
			_writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addListener(IMessageReceiveListener pListener) {
		_listeners.add(pListener);
	}

	public void removeListener(IMessageReceiveListener pListener) {
		// Adding or removing during a dispatch is allowed, because the copy-on-write list lets the
		// running loop keep its snapshot.
		_listeners.remove(pListener);
	}

	/**
	 * @return der angemeldete Nutzer, vor der Anmeldung null
	 */
	public User getUser() {
		return _user;
	}
}
