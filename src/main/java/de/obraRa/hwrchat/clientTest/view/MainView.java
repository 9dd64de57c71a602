/*
 * Builds and runs the client's main SWT window. The constructor connects the controller, registers
 * itself as a message listener, shows a header and a login form, and then blocks in the event loop
 * until the shell is disposed. After that it shuts the client down and exits the JVM. Server
 * notifications come in through the listener callbacks, which pass their work to the display
 * thread. A successful login replaces the shell's contents with a new header and a contact list.
 * Group, file and friendship requests are answered through OK/Cancel dialogs that call back into
 * the controller.
 */
package de.obraRa.hwrchat.clientTest.view;

import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.clientTest.listener.AMessageReceiveAdapter;
import de.obraRa.hwrchat.clientTest.view.contactList.ContactListView;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Diese Klasse erzeugt das HauptFenster der Anwendung.
 * 
 */
public class MainView extends AMessageReceiveAdapter {

	/**
	 * der Controller
	 */
	private Controller _controller;
	
	/**
	 * das Display
	 */
	private Display _display;
	
	/**
	 * das {@link Shell}
	 */
	private Shell _shell;
	
	/**
	 * Loginview
	 */
	private LoginView _loginView = null;
	
	/**
	 * initialisiert die Präsentation für den Client und verbindet
	 * den Controller mit dem Server.
	 * Der Controller muß bereits initialisiert sein.
	 * Der Konstruktor läuft, bis das Fenster geschlossen wird,
	 * und beendet danach die Anwendung.
	 * 
	 * @param pController der Controller
	 */
	public MainView(Controller pController) {
		_controller = pController;
		_display = new Display();

		_shell = new Shell(_display);

		// The icon is loaded from a relative file path, so it resolves against the process working
		// directory.
		_shell.setImage(new Image(_shell.getDisplay(), "Images/icon.png"));
		_shell.setBackground(new Color(_shell.getDisplay(), ImageColorConstants.RGB_MAIN_BACK));
		_shell.setText(TextConstants.TEXT_TITLE);
		_shell.setBackgroundMode(SWT.INHERIT_FORCE);
		// One component per row; the first row (the header) is fixed at its minimum height and the
		// second row holds the content.
		_shell.setLayout(new MigLayout("center, wrap 1", "", "[min!][]"));
		try {
			// Connect before registering the listener and building the login form; a
			// ShowableException from any call in this block skips the rest and shows the error box
			// below.
			_controller.connectToServer();
			_controller.addListener(this);
			
			// Header
			this.createHeader();
			
			// Inhalt
			_loginView = new LoginView(_shell, SWT.NONE, pController);
			
			_shell.pack();
			_shell.open();
		} catch (ShowableException e) {
			// The modal error box is shown before the shell closes; closing disposes the shell, so
			// the loop below ends at once and the application exits.
			printException(e);
			_shell.close();
		}

		// Event loop on the thread that created the Display; it runs until the main shell is
		// disposed, for example by the user closing the window.
		while (!_shell.isDisposed()) {
			if (!_display.readAndDispatch()) {
				_display.sleep();
			}

		}

		// Quit in case of a closed main window.
		quitClient();
		// The controller is shut down first in quitClient, then the display is released and the
		// JVM ends, so the constructor never returns normally.
		_display.dispose();
		System.exit(0);
	}

	/**
	 * Erzeugt den Header komponente
	 */
	private void createHeader() {
		// The header is rebuilt after a successful login because notifyLogin disposes every child
		// of the shell.
		Composite logoComposite = new Composite(_shell, SWT.NONE);
		logoComposite.setLayout(new MigLayout("fill, wrap 1"));
		logoComposite.setLayoutData("grow");

		final Label logoLabel = new Label(logoComposite, SWT.SHELL_TRIM);
		logoLabel.setImage(new Image(_display, "Images/logo_negativ.gif"));
		// The label does not free its image, so it is released here when the label is disposed, as
		// happens when notifyLogin clears the shell.
		logoLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pE) {
				logoLabel.getImage().dispose();
			}
		});
		logoLabel.setLayoutData("grow");
	}
	
	/**
	 * beendet den client und schließt alle ressorcen
	 */
	private void quitClient() {
		// After the event loop the shell is already disposed, so this guard normally skips it and
		// only the controller is told to quit.
		if (_shell != null && !_shell.isDisposed()) {
			_shell.dispose();
		}
		if (_controller != null) {
			_controller.quitClient();
		}
	}
	
	/**
	 * Gibt eine Meldung über eine Exception aus
	 * 
	 * @param pE die Eception
	 */
	private void printException(ShowableException pE) {
		MessageBox messageBox = new MessageBox(_shell, SWT.ICON_ERROR);
		messageBox.setText(pE.getTitle());
		messageBox.setMessage(pE.getMessage());
		messageBox.open();
	}
	
	@Override
	public void notifyLogin(final ConnectionRequestMessage pMessage) {
		// No work is posted to a display that was already disposed after the window closed.
		if( _display. isDisposed()){
			return;
		}
		// syncExec blocks the notifying thread until the login result has been applied on the UI
		// thread.
		_display.syncExec(new Runnable() {
			@Override
			public void run() {
				// A null login view means a login was already accepted, so any later login message
				// is ignored.
				if (_loginView != null) {
					// A null error message counts as success: the login form is dropped, all shell
					// children including the old header are disposed, and the header and contact
					// list are rebuilt in the same two-row layout.
					if (pMessage.getErrorMessage() == null) {
						_loginView = null;
						for (Control item : _shell.getChildren()) {
							item.dispose();
						}
						createHeader();
						new ContactListView(MainView.this._shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, _controller, pMessage);
						_shell.setSize(_shell.getSize());
						_shell.layout();

						return;
					}

					// On failure the server's error text is shown and the form inputs are reset so
					// the user can try again.
					printException(new ShowableException("Anmeldung fehlerhaft", pMessage
							.getErrorMessage()));
					

					_loginView.resetInputs();
				}
			}
		});

	}

	@Override
	public void notifyException(final ShowableException pException) {
		if( _display. isDisposed()){
			return;
		}
		// asyncExec does not block the caller, so the shell is checked again on the UI thread
		// because it may be gone by then.
		_display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!_shell.isDisposed()) {
					printException(pException);
				}
			}
		});
	}

	@Override
	public void notifyGroupRequest(final GroupAttendRequestMessage pMessage) {
		if( _display. isDisposed()){
			return;
		}
		_display.asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageBox messageBox = new MessageBox(_shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				messageBox.setText(TextConstants.TEXT_GROUP_INVITATION);
				messageBox.setMessage(TextConstants.TEXT_GROUP_INVITATION_MESSAGE + "\n"
						+ pMessage.getGroup().getName());
				int buttonId = messageBox.open();
				// Any answer other than OK, including closing the box, declines, and nothing is
				// sent to the controller.
				if (buttonId == SWT.OK) {
					_controller.acceptGroupRequest(pMessage.getGroup());
				}
			}
		});
	}

	@Override
	public void notifyFileTransferRequest(final FileTransferRequestMessage pMessage) {
		if( _display. isDisposed()){
			return;
		}
		_display.asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageBox messageBox = new MessageBox(_shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				messageBox.setText(TextConstants.TEXT_FILE_TRANSFER_REQUEST);
				// The file name and the sender's name each go on their own line below the
				// question.
				messageBox.setMessage(TextConstants.TEXT_FILE_TRANSFER_REQUEST_MESSAGE + "\n"
						+ pMessage.getRequestFile().getName() + "\n" + "Von: " +pMessage.getSender().getName());
				int buttonId = messageBox.open();
				if (buttonId == SWT.OK) {
					_controller.acceptFileTransfer(pMessage.getSender(), pMessage.getRequestFile());
				}
			}
		});
	}
	
	@Override
	public void notifyFriendshipRequest(final FriendshipRequestMessage pMessage) {
		if( _display. isDisposed()){
			return;
		}
		_display.asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageBox messageBox = new MessageBox(_shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				messageBox.setText(TextConstants.TEXT_FRIENDSHIP_REQUEST);
				messageBox.setMessage(TextConstants.TEXT_FRIENDSHIP_MESSAGE + "\n" + pMessage.getSender().getName()
						+ ":\n" + pMessage.getRequestMessage());
				int buttonId = messageBox.open();
				// Only OK accepts; the sender object from the request is passed back to the
				// controller.
				if (buttonId == SWT.OK) {
					_controller.acceptFriendRequest(pMessage.getSender());
				}
			}
		});
	}

}
