package de.obraRa.hwrchat;

import de.obraRa.hwrchat.model.Address;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.AMessage;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.RegisterRequestMessage;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Gemeinsame Testhilfe: ein Client, der das Protokoll des Servers direkt ueber Objektstroeme spricht.
 */
public class TestClient {

	public static final int PORT = 4711;

	/**
	 * eindeutiger Namensteil je Testlauf, damit Laeufe auf einer gefuellten Datenbank nicht kollidieren
	 */
	public static final String RUN = Long.toString(System.currentTimeMillis() % 1000000, 36);

	private final ObjectOutputStream _out;
	private final List<Object> _received = new ArrayList<Object>();

	/**
	 * der angemeldete Nutzer
	 */
	public User user;

	public TestClient() throws Exception {
		Socket socket = new Socket("localhost", PORT);
		// The output is flushed before the input stream is created, since its constructor waits
		// for the server's header.
		_out = new ObjectOutputStream(socket.getOutputStream());
		_out.flush();
		final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					Object received = in.readObject();
					synchronized (_received) {
						// Every message is kept until a poll takes it out.
						_received.add(received);
						_received.notifyAll();
					}
				}
			} catch (Exception e) {
				// Verbindung beendet: die Ausnahme wird wie eine Nachricht abgelegt
				synchronized (_received) {
					// Storing the exception lets poll(Exception.class) see the disconnect, and it
					// wakes every waiting caller.
					_received.add(e);
					_received.notifyAll();
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * registriert einen neuen Nutzer mit dem Passwort "pw" und meldet ihn an
	 */
	public static TestClient newUser(String pName) throws Exception {
		TestClient client = new TestClient();
		RegisterRequestMessage register = new RegisterRequestMessage();
		client.send(register, new User(pName + RUN, "pw".hashCode(), -1), null);
		// An answer without an addressee means the server refused the registration.
		if (client.receive(RegisterRequestMessage.class).getAddressee() == null) {
			throw new IllegalStateException("Registrierung fehlgeschlagen: " + pName);
		}
		client.login(pName + RUN, "pw");
		return client;
	}

	/**
	 * meldet sich an und gibt die Antwort zurueck
	 */
	public ConnectionRequestMessage login(String pName, String pPassword) throws Exception {
		send(new ConnectionRequestMessage(), new User(pName, pPassword.hashCode(), -1), null);
		ConnectionRequestMessage answer = receive(ConnectionRequestMessage.class);
		user = (User) answer.getAddressee();
		return answer;
	}

	public synchronized <M extends AMessage> M send(M pMessage, Address pSender, Address pAddressee) throws Exception {
		pMessage.setSender(pSender);
		pMessage.setAddressee(pAddressee);
		// reset makes a user sent again carry its current state rather than a back-reference.
		_out.reset();
		_out.writeObject(pMessage);
		_out.flush();
		return pMessage;
	}

	/**
	 * schickt eine Nachricht vom angemeldeten Nutzer
	 */
	public <M extends AMessage> M send(M pMessage, Address pAddressee) throws Exception {
		return send(pMessage, user, pAddressee);
	}

	/**
	 * wartet bis zu 5 Sekunden auf die naechste Nachricht der Art; andere bleiben liegen
	 */
	public <T> T receive(Class<T> pType) throws InterruptedException {
		T message = poll(pType, 5000);
		if (message == null) {
			throw new AssertionError("keine " + pType.getSimpleName() + " erhalten");
		}
		return message;
	}

	/**
	 * wartet bis zu pMillis auf die naechste Nachricht der Art, sonst null
	 */
	public <T> T poll(Class<T> pType, long pMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + pMillis;
		synchronized (_received) {
			while (true) {
				for (Object received : _received) {
					if (pType.isInstance(received)) {
						// Returning right after the removal means the loop never continues over
						// the changed list.
						_received.remove(received);
						return pType.cast(received);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				// wait can return early, so the loop recomputes the time left.
				_received.wait(left);
			}
		}
	}

	/**
	 * wartet, bis der Server auf dem Port annimmt
	 */
	public static void awaitServer() throws Exception {
		// 300 tries 100 ms apart make at least about 30 seconds of waiting.
		for (int xTry = 0; xTry < 300; xTry++) {
			try (Socket socket = new Socket("localhost", PORT)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("Server startet nicht");
	}
}
