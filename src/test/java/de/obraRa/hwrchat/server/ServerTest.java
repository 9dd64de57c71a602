/*
 * Runs the real server on its own thread against the database and drives it from outside, through
 * the SWT admin shell and through socket clients. startServer first writes a user and a group
 * straight into the database, then starts Server.main and waits for it, so a test can check what
 * the server loaded at start. command types into the shell's input field on the UI thread and
 * returns the new log text, while befriend and openGroup replay protocol handshakes for the tests.
 * All tests share one running server and suffix names with RUN. quitClosesWindowAndServer must run
 * last because it shuts the server down.
 */
package de.obraRa.hwrchat.server;

import static de.obraRa.hwrchat.TestClient.RUN;
import static org.junit.jupiter.api.Assertions.*;

import de.obraRa.hwrchat.TestClient;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.Status;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.*;
import de.obraRa.hwrchat.server.persistence.DatabaseServerDAO;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Der Server, wie ihn main startet, gegen die Datenbank: Admin-Shell und Protokoll.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

	/**
	 * Display.findDisplay(serverThread) finds the shell only because Server.main builds its
	 * Display on this thread.
	 */
	static Thread serverThread;
	/**
	 * Written to the database before the server starts, so its reloaded copy shows what the server
	 * read at start.
	 */
	static User preloaded;

	@BeforeAll
	static void startServer() throws Exception {
		DatabaseServerDAO database = new DatabaseServerDAO();
		preloaded = new User("preload" + RUN, 1, -1);
		// The id -1 is replaced by the one insertUser returns, so the group below refers to the
		// stored user.
		preloaded.setId(database.insertUser(preloaded));
		Group group = new Group("pregroup" + RUN, preloaded, -1);
		// The founder is added as a member explicitly; startLoadsDataOpensWindowAndListens expects
		// that membership after loading.
		group.addUser(preloaded);
		database.insertGroup(group);
		// Server.main keeps running until the quit command, which is why quitClosesWindowAndServer
		// can join this thread.
		serverThread = new Thread(() -> Server.main(new String[0]));
		serverThread.start();
		TestClient.awaitServer();
	}

	/** gibt einen Befehl in die Shell ein und liefert, was er danach ins Log schreibt */
	static String command(String pInput) {
		Display display = Display.findDisplay(serverThread);
		AtomicReference<String> output = new AtomicReference<>();
		// SWT widgets may only be touched on their display thread, so all reads and the simulated
		// key press happen inside syncExec.
		display.syncExec(() -> {
			Shell shell = display.getShells()[0];
			// Relies on the shell's first child being the log and the second the input field.
			Text log = (Text) shell.getChildren()[0];
			Text input = (Text) shell.getChildren()[1];
			String before = log.getText();
			input.setText(pInput);
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			// A KeyDown with keyCode CR acts like pressing Enter in the input field.
			input.notifyListeners(SWT.KeyDown, enter);
			String echo = before + pInput + "\n";
			// The shell echoes the input and a newline into the log, so that prefix is cut off:
			// before "> " and input "help" give echo "> help\n", and only the text after it is
			// returned. After "clear" the log no longer starts with the echo and is returned
			// whole; a disposed log gives null.
			output.set(log.isDisposed() ? null : log.getText().startsWith(echo) ? log.getText().substring(echo.length()) : log.getText());
		});
		return output.get();
	}

	static User user(String pName) {
		// Reads the server's in-memory data, so it yields null once a user has been removed.
		return Server.getDataObject().getUserByName(pName + RUN);
	}

	/**
	 * Acceptance is the request sent back with reverse relation and validated set; both sides then
	 * get an UpdatedAdressMessage. A decline sets only the reverse relation.
	 */
	static void befriend(TestClient pAsker, TestClient pFriend) throws Exception {
		pAsker.send(new FriendshipRequestMessage(), pFriend.user);
		pFriend.receive(FriendshipRequestMessage.class);
		FriendshipRequestMessage answer = new FriendshipRequestMessage();
		answer.setReverseRelation(true);
		answer.setValidated(true);
		pFriend.send(answer, pAsker.user);
		pAsker.receive(UpdatedAdressMessage.class);
		pFriend.receive(UpdatedAdressMessage.class);
	}

	static Group openGroup(TestClient pFounder, String pName) throws Exception {
		OpenGroupMessage open = new OpenGroupMessage();
		// The id -1 is a placeholder; the group in the server's UpdatedAdressMessage carries the
		// id later commands use.
		open.setGroup(new Group(pName + RUN, pFounder.user, -1));
		pFounder.send(open, null);
		return (Group) pFounder.receive(UpdatedAdressMessage.class).getCurrentAdress();
	}

	@Test
	void startLoadsDataOpensWindowAndListens() throws Exception {
		assertEquals(preloaded.getId(), user("preload").getId());
		Group group = Server.getDataObject().getGroupByName("pregroup" + RUN);
		assertEquals(user("preload"), group.getFounder());
		assertTrue(group.getUser().contains(user("preload")));
		assertTrue(user("preload").getKnowingGroups().contains(group));
		AtomicReference<String> title = new AtomicReference<>();
		// The title is read inside syncExec, on the display thread.
		Display.findDisplay(serverThread).syncExec(() -> title.set(Display.getCurrent().getShells()[0].getText()));
		assertTrue(title.get().startsWith("HWR-Chat Server"));
	}

	@Test
	void shellListsAndClears() throws Exception {
		assertTrue(command("help").contains("removeuser <id> - Removes a user"));
		// Every reply ends with the "> " prompt.
		assertEquals("ERROR - Command not found\n> ", command("nonsense"));
		int id = preloaded.getId();
		assertTrue(command("listusers").contains("#" + id + " preload" + RUN + " - null, null\n"));
		// (?s) lets the pattern span lines: every line must read "#id name, Mitglieder: count",
		// and the output ends with the prompt.
		assertTrue(command("listgroups").matches("(?s)(#\\d+ [^\\n]+, Mitglieder: \\d+\\n)+> "));
		assertTrue(command("userinfo " + id).startsWith("ID: " + id + "\nNick-Name: preload" + RUN + "\n"));
		command("clear");
		Display display = Display.findDisplay(serverThread);
		AtomicReference<String> log = new AtomicReference<>();
		display.syncExec(() -> log.set(((Text) display.getShells()[0].getChildren()[0]).getText()));
		// After clear the log holds only the prompt; command would return it whole, so it is read
		// directly here.
		assertEquals("> ", log.get());
	}

	@Test
	void resetPasswordAllowsLoginWithPassword() throws Exception {
		TestClient anna = TestClient.newUser("reset");
		ChangeStatusMessage offline = new ChangeStatusMessage();
		offline.setStatus(Status.OFFLINE);
		anna.send(offline, null);
		// Going offline must end the connection before the reset, so the user no longer counts as
		// logged in and can log in again below.
		anna.receive(java.io.EOFException.class);
		assertTrue(command("resetpassword " + anna.user.getId()).startsWith("Passwort wurde zr"));
		assertEquals("Passwort falsch", new TestClient().login("reset" + RUN, "pw").getErrorMessage());
		// After the reset "Password" logs in and the old "pw" is refused.
		assertNull(new TestClient().login("reset" + RUN, "Password").getErrorMessage());
	}

	@Test
	void removeUserAndGroup() throws Exception {
		TestClient gone = TestClient.newUser("gone");
		Group group = openGroup(gone, "gonegroup");
		assertEquals("Gruppe wurde gelöscht> ", command("removegroup " + group.getId()));
		assertNull(Server.getDataObject().getGroupById(group.getId()));
		// Checks that the delete also reaches the database, where the group is looked up by its id
		// as text.
		assertNull(new DatabaseServerDAO().getGroup(group.getId() + ""));
		assertEquals("User wurde gelöscht\n> ", command("removeuser " + gone.user.getId()));
		assertNull(user("gone"));
		// A non-numeric id gives the failure message instead of an error.
		assertEquals("User wurde nicht gelöscht\n> ", command("removeuser abc"));
		assertFalse(new DatabaseServerDAO().getAllUsers().contains(gone.user));
	}

	@Test
	void registerGivesIdOnceAName() throws Exception {
		TestClient client = new TestClient();
		// In the three-argument send the new user is the sender and the addressee stays null; the
		// apostrophe checks that such names are stored and found.
		client.send(new RegisterRequestMessage(), new User("o'reg" + RUN, "pw".hashCode(), -1), null);
		RegisterRequestMessage answer = client.receive(RegisterRequestMessage.class);
		User emil = (User) answer.getAddressee();
		// The server assigns a positive id in place of -1.
		assertTrue(emil.getId() > 0);
		assertEquals(emil, user("o'reg"));
		// The same name with another password hash is refused with no user returned.
		client.send(new RegisterRequestMessage(), new User("o'reg" + RUN, 2, -1), null);
		answer = client.receive(RegisterRequestMessage.class);
		assertNull(answer.getAddressee());
		assertEquals("Username ist bereits vergeben", answer.getErrorMessage());

		// eine Anfrage an den neuen, noch nie angemeldeten Nutzer: der Absender bleibt bedient
		TestClient carla = TestClient.newUser("carlaReg");
		carla.send(new FriendshipRequestMessage(), emil);
		carla.send(new FindUserRequestMessage(), null);
		// The answer to this search shows Carla's connection is still served after a request to a
		// user who never logged in.
		carla.receive(FindUserRequestMessage.class);
		TestClient emilClient = new TestClient();
		emilClient.login("o'reg" + RUN, "pw");
		// The pending request is delivered to Emil at his first login.
		assertEquals(carla.user, emilClient.receive(FriendshipRequestMessage.class).getSender());
	}

	@Test
	void loginRefusesUnknownWrongPasswordAndTwice() throws Exception {
		TestClient.newUser("twice");
		assertEquals("Nutzername gibt es nicht", new TestClient().login("nobody" + RUN, "pw").getErrorMessage());
		assertEquals("Passwort falsch", new TestClient().login("twice" + RUN, "no").getErrorMessage());
		// newUser left "twice" logged in, so a correct password is still refused.
		assertEquals("User ist bereits eingeloggt", new TestClient().login("twice" + RUN, "pw").getErrorMessage());
	}

	@Test
	void loginReturnsContactsGroupsAndOfflineMessages() throws Exception {
		TestClient anna = TestClient.newUser("annaOff");
		TestClient bert = TestClient.newUser("bertOff");
		befriend(anna, bert);
		Group group = openGroup(bert, "offGroup");
		ChangeStatusMessage offline = new ChangeStatusMessage();
		offline.setStatus(Status.OFFLINE);
		bert.send(offline, null);
		// Anna, as Bert's friend, is told of his status change; waiting for it makes sure he is
		// offline before the text is sent.
		anna.receive(UpdatedAdressMessage.class);
		TextMessage text = new TextMessage();
		text.setText("while you were away");
		anna.send(text, bert.user);

		TestClient again = new TestClient();
		User bertAgain = (User) again.login("bertOff" + RUN, "pw").getAddressee();
		assertTrue(bertAgain.getKnowingUsers().contains(anna.user));
		assertTrue(bertAgain.getKnowingGroups().contains(group));
		// The text sent while Bert was offline arrives after his login, along with his contacts
		// and groups in the returned user.
		assertEquals("while you were away", again.receive(TextMessage.class).getText());
	}

	@Test
	void textReachesUserAndGroupMembersButSender() throws Exception {
		TestClient anna = TestClient.newUser("annaText");
		TestClient bert = TestClient.newUser("bertText");
		TestClient carl = TestClient.newUser("carlText");
		TextMessage text = new TextMessage();
		text.setText("hallo");
		// Carl als angeblicher Absender: der Server setzt Anna ein
		anna.send(text, carl.user, bert.user);
		TextMessage received = bert.receive(TextMessage.class);
		assertEquals("hallo", received.getText());
		// The sender comes from the connection, not from the message.
		assertEquals(anna.user, received.getSender());

		Group group = openGroup(anna, "textGroup");
		// Bert joins through the server's data directly, skipping the invitation.
		Server.getDataObject().attendGroup(bert.user.getId(), group.getId());
		text.setText("an alle");
		anna.send(text, group);
		assertEquals("an alle", bert.receive(TextMessage.class).getText());
		// The sender must not get its own group message; after waiting 500 ms there, a 1 ms poll
		// suffices for Carl, who is not a member.
		assertNull(anna.poll(TextMessage.class, 500));
		assertNull(carl.poll(TextMessage.class, 1));
	}

	@Test
	void friendshipAcceptedOrDeclined() throws Exception {
		TestClient anna = TestClient.newUser("annaFriend");
		TestClient bert = TestClient.newUser("bertFriend");
		TestClient carl = TestClient.newUser("carlFriend");
		befriend(anna, bert);
		assertTrue(Server.getDataObject().userKnowsUser(anna.user.getId(), bert.user.getId()));
		assertTrue(Server.getDataObject().userKnowsUser(bert.user.getId(), anna.user.getId()));

		anna.send(new FriendshipRequestMessage(), carl.user);
		assertEquals(anna.user, carl.receive(FriendshipRequestMessage.class).getSender());
		FriendshipRequestMessage decline = new FriendshipRequestMessage();
		decline.setReverseRelation(true);
		carl.send(decline, anna.user);
		// A decline sends no message to wait for, so the pause lets the server process it before
		// the check.
		Thread.sleep(300);
		assertFalse(Server.getDataObject().userKnowsUser(anna.user.getId(), carl.user.getId()));
	}

	@Test
	void groupOpenedAndInvitationAccepted() throws Exception {
		TestClient anna = TestClient.newUser("annaGroup");
		TestClient bert = TestClient.newUser("bertGroup");
		Group group = openGroup(anna, "Anna's");
		assertEquals(anna.user, group.getFounder());
		GroupAttendRequestMessage invite = new GroupAttendRequestMessage();
		invite.setGroup(group);
		anna.send(invite, bert.user);
		GroupAttendRequestMessage received = bert.receive(GroupAttendRequestMessage.class);
		received.setReverseRelation(true);
		received.setValidated(true);
		// The invitation is accepted by returning the same message with reverse relation and
		// validated set and no addressee.
		bert.send(received, null);
		// The founder's update shows both members.
		assertEquals(2, ((Group) anna.receive(UpdatedAdressMessage.class).getCurrentAdress()).getUser().size());
		assertEquals(group, bert.receive(UpdatedAdressMessage.class).getCurrentAdress());
		assertTrue(Server.getDataObject().userIsInGroup(bert.user.getId(), group.getId()));
	}

	@Test
	void findAndListUsersAndGroups() throws Exception {
		TestClient anna = TestClient.newUser("annaFind");
		Group group = openGroup(anna, "findGroup");
		FindUserRequestMessage findUser = new FindUserRequestMessage();
		findUser.setSearchUserName("annaFind" + RUN);
		anna.send(findUser, null);
		assertEquals(java.util.List.of(anna.user), anna.receive(FindUserRequestMessage.class).getFoundUser());
		FindGroupRequestMessage findGroup = new FindGroupRequestMessage();
		findGroup.setSearchGroupName("findGroup" + RUN);
		anna.send(findGroup, null);
		assertEquals(java.util.List.of(group), anna.receive(FindGroupRequestMessage.class).getFoundGroup());
		anna.send(new GetAllUsersRequestMessage(), null);
		assertTrue(anna.receive(GetAllUsersRequestMessage.class).getAllUsers().contains(anna.user));
		anna.send(new GetAllGroupsRequestMessage(), null);
		assertTrue(anna.receive(GetAllGroupsRequestMessage.class).getAllGroups().contains(group));
	}

	@Test
	void profileAndStatusReachFriends() throws Exception {
		TestClient anna = TestClient.newUser("annaProfile");
		TestClient bert = TestClient.newUser("bertProfile");
		befriend(anna, bert);
		anna.user.setCity("L'Aquila");
		UpdatedAdressMessage update = new UpdatedAdressMessage();
		update.setCurrentAdress(anna.user);
		anna.send(update, null);
		assertEquals("L'Aquila", ((User) bert.receive(UpdatedAdressMessage.class).getCurrentAdress()).getCity());
		// The change must also reach the database.
		assertTrue(new DatabaseServerDAO().getAllUsers().stream().anyMatch(u -> u.equals(anna.user) && "L'Aquila".equals(u.getCity())));
		// Berts Daten aendert nur Bert
		bert.user.setCity("Hamburg");
		update.setCurrentAdress(bert.user);
		anna.send(update, null);

		ChangeStatusMessage away = new ChangeStatusMessage();
		away.setStatus(Status.AWAY);
		anna.send(away, null);
		// The status arrives as Status.toValue, not as the enum.
		assertEquals(Status.AWAY.toValue(), ((User) bert.receive(UpdatedAdressMessage.class).getCurrentAdress()).getStatus());
		// Checked only after the status round trip, so the server has handled Anna's update with
		// Bert's data; the "Hamburg" exists just in Bert's local object.
		assertNull(user("bertProfile").getCity());
		away.setStatus(Status.OFFLINE);
		anna.send(away, null);
		assertEquals(Status.OFFLINE.toValue(), ((User) bert.receive(UpdatedAdressMessage.class).getCurrentAdress()).getStatus());
		// After going offline Anna can log in again from a new client.
		assertNull(new TestClient().login("annaProfile" + RUN, "pw").getErrorMessage());
	}

	@Test
	void fileTransferForwardedAndAnswerCarriesAddress() throws Exception {
		TestClient anna = TestClient.newUser("annaFile");
		TestClient bert = TestClient.newUser("bertFile");
		FileTransferRequestMessage request = new FileTransferRequestMessage();
		// Only the file's name is checked, so the file is taken relative to the working directory.
		request.setRequestFile(new File("pom.xml"));
		anna.send(request, bert.user);
		FileTransferRequestMessage received = bert.receive(FileTransferRequestMessage.class);
		assertEquals("pom.xml", received.getRequestFile().getName());
		received.setReverseRelation(true);
		received.setValidated(true);
		received.setFileTransferPort(5555);
		bert.send(received, anna.user);
		FileTransferRequestMessage answer = anna.receive(FileTransferRequestMessage.class);
		assertEquals(5555, answer.getFileTransferPort());
		// The server adds the accepting side's IP address as seen on its connection, here the
		// loopback address.
		assertEquals(InetAddress.getByName("127.0.0.1"), answer.getIpAdressFromOriginalReciever());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void quitClosesWindowAndServer() throws Exception {
		command("quit");
		// Waits at most ten seconds for Server.main to return.
		serverThread.join(10000);
		assertFalse(serverThread.isAlive());
		// A refused connection shows the server socket is closed.
		assertThrows(java.io.IOException.class, () -> new java.net.Socket("localhost", TestClient.PORT).close());
	}
}
