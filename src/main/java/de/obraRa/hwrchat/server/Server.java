package de.obraRa.hwrchat.server;

import de.obraRa.hwrchat.clientTest.controller.ConfigManager;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.AMessage;
import de.obraRa.hwrchat.server.data.ServerDataDAO;
import de.obraRa.hwrchat.server.shell.CommandShell;
import de.obraRa.hwrchat.server.shell.commands.ListGroupCommand;
import de.obraRa.hwrchat.server.shell.commands.ListUserCommand;
import de.obraRa.hwrchat.server.shell.commands.RemoveGroupCommand;
import de.obraRa.hwrchat.server.shell.commands.RemoveUserCommand;
import de.obraRa.hwrchat.server.shell.commands.ResetPasswordCommand;
import de.obraRa.hwrchat.server.shell.commands.UserInformationCommand;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Der Start des Servers: liest die Einstellungen, laedt Nutzer und Gruppen aus der Datenbank,
 * oeffnet das Administrationsfenster mit der CommandShell und nimmt auf dem Port die Clients an,
 * jeden mit einem eigenen {@link ClientHandler}. Schliessen des Fensters beendet den Server.
 */
public class Server {

	/**
	 * der Port, auf dem die Clients angenommen werden
	 */
	private static int _port;

	/**
	 * die Daten des Servers
	 */
	private static ServerDataDAO _dataObject;

	/**
	 * die Nachrichten an nicht eingeloggte Nutzer, nach ihrer Id
	 */
	private static Map<Integer, List<AMessage>> _offlineMessages = new ConcurrentHashMap<Integer, List<AMessage>>();

	/**
	 * die Ausgabestroeme der eingeloggten Nutzer, nach ihrer Id
	 */
	private Map<Integer, ObjectOutputStream> _clientWriter = new ConcurrentHashMap<Integer, ObjectOutputStream>();

	/**
	 * das Administrationsfenster
	 */
	private CommandShell _commandShell;

	/**
	 * startet den Server und kehrt zurueck, wenn das Fenster geschlossen wird
	 * @param args keine
	 */
	public static void main(String[] args) {
		_port = Integer.parseInt(new ConfigManager(true).readConfig().get("ServerPort"));
		_dataObject = new ServerDataDAO();
		for (User user : _dataObject.getKnownUserList()) {
			_offlineMessages.put(user.getId(), new ArrayList<AMessage>());
		}
		new Server().run();
	}

	/**
	 * oeffnet das Fenster, nimmt Clients an und laeuft, bis das Fenster geschlossen wird
	 */
	private void run() {
		Display display = new Display();
		Shell shell = new Shell(display);
		_commandShell = new CommandShell(shell, "HWR-Chat Server (Port " + _port + ")");
		_commandShell.defineCommand(new String[] { "listusers" }, "Lists all users", true, new ListUserCommand());
		_commandShell.defineCommand(new String[] { "listgroups" }, "Lists all groups", true, new ListGroupCommand());
		_commandShell.defineCommand(new String[] { "userinfo", "<id>" }, "Shows a user's information", true,
				new UserInformationCommand());
		_commandShell.defineCommand(new String[] { "resetpassword", "<id>" }, "Sets a user's password to \"Password\"",
				true, new ResetPasswordCommand());
		_commandShell.defineCommand(new String[] { "removeuser", "<id>" }, "Removes a user", true, new RemoveUserCommand());
		_commandShell.defineCommand(new String[] { "removegroup", "<id>" }, "Removes a group", true,
				new RemoveGroupCommand());
		shell.open();

		final ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(_port);
		} catch (IOException e) {
			throw new IllegalStateException("Port " + _port + " ist nicht frei", e);
		}
		Thread listener = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						Thread handler = new Thread(new ClientHandler(socket, Server.this));
						handler.setDaemon(true);
						handler.start();
					} catch (IOException e) {
						// beim Schliessen des Servers
					}
				}
			}
		});
		listener.setDaemon(true);
		listener.start();
		_commandShell.write("Server laeuft auf Port " + _port);

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		display.dispose();
	}

	public static int getPort() {
		return _port;
	}

	public static ServerDataDAO getDataObject() {
		return _dataObject;
	}

	public static Map<Integer, List<AMessage>> getOfflineMessages() {
		return _offlineMessages;
	}

	public CommandShell getCommandShell() {
		return _commandShell;
	}

	public Map<Integer, ObjectOutputStream> getClientWriter() {
		return _clientWriter;
	}
}
