/*
 * Drives the chat client end to end: a real server runs in a separate JVM, Anna uses the full main
 * window, Bert uses his own Controller with a contact list in a second window, and Carl is a raw
 * protocol TestClient. The tests must run in the order given because they share static state: test
 * 2 starts the server, the UI thread and Carl, test 4 creates Bert's window, and test 9 destroys
 * the server. Every widget read or write goes through syncExec on the shared Display. Widgets are
 * located by type, shell and text, with retry loops, not by fixed references.
 */
package de.obraRa.hwrchat.clientTest;

import static de.obraRa.hwrchat.TestClient.RUN;
import static org.junit.jupiter.api.Assertions.*;

import de.obraRa.hwrchat.TestClient;
import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.clientTest.listener.AMessageReceiveAdapter;
import de.obraRa.hwrchat.clientTest.view.MainView;
import de.obraRa.hwrchat.clientTest.view.MessageList;
import de.obraRa.hwrchat.clientTest.view.TextConstants;
import de.obraRa.hwrchat.clientTest.view.contactList.ContactListView;
import de.obraRa.hwrchat.clientTest.view.contactList.SingleContactView;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.Status;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Der Client unter Xvfb gegen einen echten Server in eigenem Prozess: Anna im Hauptfenster (MainView),
 * Bert mit eigenem Controller und seiner Kontaktliste in einem zweiten Fenster.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {

	/**
	 * Started in test 2 and destroyed in test 9; stopServer destroys it again if it is still set.
	 */
	static Process server;
	/**
	 * Found in test 2 as the Display of the thread named "ui". Every helper below runs its widget
	 * access on this Display.
	 */
	static Display display;
	static Controller anna = new Controller();
	static Controller bert = new Controller();
	/**
	 * Filled by the listener that test 4 registers on Bert's controller, and drained by next().
	 */
	static BlockingQueue<AMessage> toBert = new LinkedBlockingQueue<>();
	/**
	 * Registered and logged in during test 2 and reused in test 3 to change Carl's status.
	 */
	static TestClient carl;

	@AfterAll
	static void stopServer() {
		// Null when test 2 failed before it could start the process.
		if (server != null) {
			server.destroy();
		}
	}

	/** fuehrt pAction im UI-Thread aus und gibt das Ergebnis zurueck */
	static <T> T ui(Supplier<T> pAction) {
		// syncExec returns nothing, so the lambda stores its result here. syncExec blocks until
		// the lambda has run, so get() already sees the value.
		AtomicReference<T> result = new AtomicReference<>();
		display.syncExec(() -> result.set(pAction.get()));
		return result.get();
	}

	/** wartet bis zu 5 Sekunden, bis im UI-Thread ein Widget der Art die Bedingung erfuellt */
	static <W extends Widget> W await(Class<W> pType, Predicate<W> pCondition) throws InterruptedException {
		// 50 tries with 100 ms sleeps gives about 5 seconds. The sleep happens outside the UI
		// thread, so the UI keeps processing events between tries.
		for (int xTry = 0; xTry < 50; xTry++) {
			W found = ui(() -> {
				for (Shell shell : display.getShells()) {
					W widget = find(shell, pType, pCondition);
					if (widget != null) {
						return widget;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nicht gefunden: " + pType.getSimpleName());
	}

	/**
	 * Depth-first, parent before children, returning the first match. Only Composites are
	 * descended, and a Shell is a Composite, so a whole window is searched.
	 */
	static <W extends Widget> W find(Control pControl, Class<W> pType, Predicate<W> pCondition) {
		if (pType.isInstance(pControl) && pCondition.test(pType.cast(pControl))) {
			return pType.cast(pControl);
		}
		if (pControl instanceof Composite) {
			for (Control child : ((Composite) pControl).getChildren()) {
				W widget = find(child, pType, pCondition);
				if (widget != null) {
					return widget;
				}
			}
		}
		return null;
	}

	static void click(Button pButton) {
		// Fires the Selection listeners directly with an empty Event, without a real mouse click.
		display.syncExec(() -> pButton.notifyListeners(SWT.Selection, new Event()));
	}

	static void type(Text pText, String pValue) {
		display.syncExec(() -> pText.setText(pValue));
	}

	/** die Zeile einer Adresse in der Kontaktliste des Fensters mit diesem Controller */
	static SingleContactView row(Shell pShell, String pName) throws InterruptedException {
		// Names carry the RUN suffix, so callers pass only the prefix, e.g. "carl". The row must
		// belong to pShell and contain a Label with that name anywhere inside it.
		return await(SingleContactView.class, row -> row.getShell() == pShell && find(row, Label.class, l -> l.getText().equals(pName + RUN)) != null);
	}

	static Shell mainShell() {
		// The first shell the Display lists is taken as Anna's main window.
		return ui(() -> display.getShells()[0]);
	}

	/** die naechste Nachricht der Art an Bert; andere werden uebergangen */
	static <M> M next(Class<M> pType) throws InterruptedException {
		AMessage message;
		// Messages of other types are dropped, not kept. The assertion fails when no message of
		// any kind arrives within 5 seconds.
		do {
			message = toBert.poll(5, TimeUnit.SECONDS);
			assertNotNull(message, "keine " + pType.getSimpleName());
		} while (!pType.isInstance(message));
		return pType.cast(message);
	}

	static Button button(Shell pShell, Predicate<Button> pCondition) throws InterruptedException {
		return await(Button.class, b -> b.getShell() == pShell && pCondition.test(b));
	}

	static Shell shell(Predicate<Shell> pCondition) throws InterruptedException {
		return await(Shell.class, pCondition);
	}

	/** ob eine Nachrichtenliste in pShell die Zeile pText zeigt */
	static boolean shows(Shell pShell, String pText) {
		// Only Text widgets directly inside a MessageList count, and the whole text must match
		// exactly.
		return ui(() -> find(pShell, Text.class, t -> t.getParent() instanceof MessageList && t.getText().equals(pText)) != null);
	}

	static void awaitShows(Shell pShell, String pText) throws InterruptedException {
		// Retries for up to about 5 seconds, then asserts once more so that a failure reports the
		// missing text.
		for (int xTry = 0; xTry < 50 && !shows(pShell, pText); xTry++) {
			Thread.sleep(100);
		}
		assertTrue(shows(pShell, pText), pText);
	}

	static Shell chat(SingleContactView pRow) {
		return ui(() -> pRow.openChat());
	}

	@Test
	@Order(1)
	void startWithoutServerIsShowable() {
		// Runs before test 2 starts the server, so connecting fails with this title.
		ShowableException e = assertThrows(ShowableException.class, () -> new Controller().connectToServer());
		assertEquals("Server nicht erreichbar", e.getTitle());
	}

	@Test
	@Order(2)
	void loginShowsContactsBeforeGroupsAndOfflineTexts() throws Exception {
		// Surefire's test class path is used when it is set, so the child JVM loads the same
		// classes as the test.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		server = new ProcessBuilder("java", "-cp", classPath, "de.obraRa.hwrchat.server.Server").inheritIO().start();
		TestClient.awaitServer();
		carl = TestClient.newUser("carl");
		TestClient annaSetup = TestClient.newUser("anna");
		ChangeStatusMessage offline = new ChangeStatusMessage();
		offline.setStatus(Status.OFFLINE);
		// Bert is registered and at once set offline. An addressee of null is sent with the
		// logged-in user as sender.
		TestClient.newUser("bert").send(offline, null);
		// Anna kennt Carl und hat eine Gruppe "aaa", die nach dem Namen vor Carl stuende
		annaSetup.send(new FriendshipRequestMessage(), carl.user);
		// Carl answers the request with the same object: reverseRelation marks it as the answer,
		// validated as accepted.
		FriendshipRequestMessage accept = carl.receive(FriendshipRequestMessage.class);
		accept.setReverseRelation(true);
		accept.setValidated(true);
		carl.send(accept, annaSetup.user);
		OpenGroupMessage open = new OpenGroupMessage();
		open.setGroup(new Group("aaa" + RUN, annaSetup.user, -1));
		annaSetup.send(open, null);
		// Waits for the server's confirmation of the new group before Anna goes offline.
		annaSetup.receive(UpdatedAdressMessage.class);
		annaSetup.send(offline, null);
		// Gives the server time to process Anna's offline status before Carl's texts are sent.
		Thread.sleep(300);
		// Carl schreibt Anna, solange sie offline ist
		TextMessage text = new TextMessage();
		// One TextMessage object is reused. TestClient.send calls reset() before writeObject, so
		// each write carries the current text and not a back-reference to the earlier object.
		for (String line : List.of("eins", "zwei")) {
			text.setText(line);
			carl.send(text, annaSetup.user);
		}

		// MainView runs on its own thread named "ui". The loop waits until that thread has created
		// its Display.
		new Thread(() -> new MainView(anna), "ui").start();
		while ((display = Display.findDisplay(findThread("ui"))) == null) {
			Thread.sleep(50);
		}
		Thread.sleep(1000);
		// The name field is the Text without PASSWORD style, and the password field is the one
		// with it.
		Text name = await(Text.class, t -> (t.getStyle() & SWT.PASSWORD) == 0);
		Text password = await(Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0);
		Button login = await(Button.class, b -> TextConstants.TEXT_LOGIN_BUTTON.equals(b.getText()));
		type(name, "anna" + RUN);
		type(password, "wrong");
		BlockingQueue<ConnectionRequestMessage> answers = new LinkedBlockingQueue<>();
		anna.addListener(new AMessageReceiveAdapter() {
			@Override
			public void notifyLogin(ConnectionRequestMessage pMessage) {
				answers.add(pMessage);
			}
		});
		click(login);
		// die Meldung haelt den Lese-Thread an, bis sie geschlossen ist
		Thread.sleep(1000);
		// Posts Enter down and up to close the error dialog, which holds the reading thread until
		// it is closed.
		display.post(key(SWT.KeyDown));
		display.post(key(SWT.KeyUp));
		assertEquals("Passwort falsch", answers.poll(5, TimeUnit.SECONDS).getErrorMessage());
		// After a failed login the client clears both fields; this waits up to about 5 seconds for
		// that.
		for (int xTry = 0; xTry < 50 && !ui(() -> name.getText().isEmpty()); xTry++) {
			Thread.sleep(100);
		}
		assertEquals("", ui(() -> name.getText() + password.getText()));

		type(name, "anna" + RUN);
		type(password, "pw");
		// der UI-Thread ist noch beschaeftigt, waehrend Antwort und gespeicherte Texte ankommen
		display.syncExec(() -> {
			login.notifyListeners(SWT.Selection, new Event());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		});
		SingleContactView carlRow = row(mainShell(), "carl");
		Composite list = ui(() -> carlRow.getParent());
		List<String> order = ui(() -> {
			List<String> texts = new ArrayList<>();
			for (Control child : list.getChildren()) {
				// A Label contributes its own text, a contact row contributes the text of its
				// first child Label (the name), and anything else contributes "".
				texts.add(child instanceof Label ? ((Label) child).getText() : child instanceof SingleContactView ? ((Label) ((Composite) child).getChildren()[0]).getText() : "");
			}
			return texts;
		});
		// "aaa" sorts before "carl" by name, yet the group comes after the contacts:
		// Address.compareTo puts users before groups before comparing names.
		assertEquals(List.of(TextConstants.TEXT_CONTACTS_TITLE, "", "carl" + RUN, TextConstants.TEXT_GROUP_TITLE, "", "aaa" + RUN), order);
		Shell annaToCarl = chat(carlRow);
		awaitShows(annaToCarl, "eins");
		awaitShows(annaToCarl, "zwei");
	}

	static Event key(int pType) {
		Event event = new Event();
		event.type = pType;
		event.keyCode = SWT.CR;
		event.character = SWT.CR;
		return event;
	}

	static Thread findThread(String pName) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(pName)).findFirst().orElse(null);
	}

	@Test
	@Order(3)
	void contactStatusKeptCurrent() throws Exception {
		ChangeStatusMessage away = new ChangeStatusMessage();
		away.setStatus(Status.AWAY);
		// Carl's change must reach Anna's row as a Label reading Status.AWAY.toValue().
		carl.send(away, null);
		SingleContactView carlRow = row(mainShell(), "carl");
		await(Label.class, l -> l.getParent() == carlRow && l.getText().equals(Status.AWAY.toValue()));
	}

	static Shell bertShell;

	@Test
	@Order(4)
	void searchAndAcceptedFriendshipFillBothLists() throws Exception {
		bert.connectToServer();
		// Only these four kinds of notification are forwarded to toBert, and next() skips the
		// rest.
		bert.addListener(new AMessageReceiveAdapter() {
			public void notifyLogin(ConnectionRequestMessage pMessage) { toBert.add(pMessage); }
			public void notifyFriendshipRequest(FriendshipRequestMessage pMessage) { toBert.add(pMessage); }
			public void notifyGroupRequest(GroupAttendRequestMessage pMessage) { toBert.add(pMessage); }
			public void notifyFileTransferRequest(FileTransferRequestMessage pMessage) { toBert.add(pMessage); }
		});
		bert.login("bert" + RUN, "pw");
		ConnectionRequestMessage login = next(ConnectionRequestMessage.class);
		// Bert has no MainView. His contact list is built from his own login answer in a new shell
		// on the shared Display.
		bertShell = ui(() -> {
			Shell shell = new Shell(display);
			shell.setLayout(new MigLayout());
			new ContactListView(shell, SWT.NONE, bert, login);
			shell.open();
			return shell;
		});

		// Anna searches for Bert in the search dialog and adds him, which sends Bert a friendship
		// request.
		click(button(mainShell(), b -> TextConstants.TOOL_TIP_ADD_CONTACT.equals(b.getToolTipText())));
		Shell search = shell(s -> TextConstants.TEXT_SEARCH_USER_TITLE.equals(s.getText()));
		type(await(Text.class, t -> t.getShell() == search), "bert" + RUN);
		click(button(search, b -> TextConstants.TOOL_TIP_SEARCH_CONTACT.equals(b.getToolTipText())));
		await(Label.class, l -> l.getShell() == search && l.getText().equals("bert" + RUN));
		click(button(search, b -> TextConstants.TOOL_TIP_ADD_CONTACT.equals(b.getToolTipText())));

		FriendshipRequestMessage request = next(FriendshipRequestMessage.class);
		assertEquals("anna" + RUN, request.getSender().getName());
		// Accepting through Bert's controller must add each of them to the other's list.
		bert.acceptFriendRequest(request.getSender());
		row(mainShell(), "bert");
		row(bertShell, "anna");
	}

	@Test
	@Order(5)
	void createdGroupAppearsAndInvitationIsAccepted() throws Exception {
		click(button(mainShell(), b -> TextConstants.TOOL_TIP_CREATE_GROUP.equals(b.getToolTipText())));
		Shell creation = shell(s -> TextConstants.TEXT_CREATE_GROUP.equals(s.getText()));
		type(await(Text.class, t -> t.getShell() == creation), "grp" + RUN);
		click(button(creation, b -> TextConstants.TEXT_SEND_GROUP_CREATION_BUTTON.equals(b.getText())));
		// Creating the group must add its row for Anna and close the creation dialog.
		Shell groupChat = chat(row(mainShell(), "grp"));
		assertTrue(ui(() -> creation.isDisposed()));

		Combo contacts = await(Combo.class, c -> c.getShell() == groupChat);
		// Picks Bert in the invite combo by the index of his name.
		display.syncExec(() -> contacts.select(contacts.indexOf("bert" + RUN)));
		click(button(groupChat, b -> TextConstants.TEXT_INVITE_BUTTON.equals(b.getText())));
		GroupAttendRequestMessage invitation = next(GroupAttendRequestMessage.class);
		bert.acceptGroupRequest(invitation.getGroup());
		row(bertShell, "grp");
	}

	@Test
	@Order(6)
	void chatWithUserAndGroup() throws Exception {
		Shell annaToBert = chat(row(mainShell(), "bert"));
		// The input field is the Text in the chat window that is not READ_ONLY.
		type(await(Text.class, t -> t.getShell() == annaToBert && (t.getStyle() & SWT.READ_ONLY) == 0), "hallo bert");
		click(button(annaToBert, b -> TextConstants.TEXT_SEND_BUTTON.equals(b.getText())));
		// Anna's own line is checked at once, without awaitShows.
		assertTrue(shows(annaToBert, "hallo bert"));
		awaitShows(chat(row(bertShell, "anna")), "hallo bert");

		Shell bertToGroup = chat(row(bertShell, "grp"));
		type(await(Text.class, t -> t.getShell() == bertToGroup && (t.getStyle() & SWT.READ_ONLY) == 0), "hallo gruppe");
		click(button(bertToGroup, b -> TextConstants.TEXT_SEND_BUTTON.equals(b.getText())));
		awaitShows(chat(row(mainShell(), "grp")), "hallo gruppe");
	}

	@Test
	@Order(7)
	void acceptedFileArrives() throws Exception {
		File file = File.createTempFile("send" + RUN, ".bin");
		byte[] content = new byte[100000];
		// 100000 bytes from a seeded Random give the same content on every run.
		new java.util.Random(1).nextBytes(content);
		Files.write(file.toPath(), content);
		// Bert's User is looked up in Anna's contact list so the request goes to the entry she
		// knows.
		User bertUser = anna.getUser().getKnowingUsers().stream().filter(u -> u.getName().equals("bert" + RUN)).findFirst().get();
		anna.sendFileRequest(bertUser, file);
		FileTransferRequestMessage request = next(FileTransferRequestMessage.class);
		bert.acceptFileTransfer(request.getSender(), request.getRequestFile());
		File received = new File(Controller.DOWNLOAD_FOLDER, file.getName());
		// Waits up to about 5 seconds until the downloaded file reaches the full length.
		for (int xTry = 0; xTry < 50 && received.length() < content.length; xTry++) {
			Thread.sleep(100);
		}
		assertArrayEquals(content, Files.readAllBytes(received.toPath()));
		received.delete();
		// eine Antwort auf eine nie angebotene Datei laedt nichts hoch
		bert.acceptFileTransfer(request.getSender(), new File("pom.xml"));
		Thread.sleep(1000);
		assertFalse(new File(Controller.DOWNLOAD_FOLDER, "pom.xml").exists());
	}

	@Test
	@Order(8)
	void quitMarksUserOffline() throws Exception {
		// eine geschlossene Kontaktliste haelt Berts Empfang nicht an
		display.syncExec(() -> bertShell.dispose());
		anna.sendText(bert.getUser(), "nach dem Schliessen");
		anna.sendFileRequest(bert.getUser(), new File("pom.xml"));
		next(FileTransferRequestMessage.class);
		// Quitting must turn Bert's row in Anna's list to the offline label.
		bert.quitClient();
		SingleContactView bertRow = row(mainShell(), "bert");
		await(Label.class, l -> l.getParent() == bertRow && l.getText().equals(Status.OFFLINE.toValue()));
	}

	@Test
	@Order(9)
	void lostConnectionIsShown() throws Exception {
		BlockingQueue<ShowableException> errors = new LinkedBlockingQueue<>();
		anna.addListener(new AMessageReceiveAdapter() {
			public void notifyException(ShowableException pException) { errors.add(pException); }
		});
		// Killing the server process must reach Anna's listener as an exception with this title.
		server.destroy();
		assertEquals("Verbindung unterbrochen", errors.poll(5, TimeUnit.SECONDS).getTitle());
	}
}
