/*
 * Shows one address as a row of the contact list, with a status label only for users, and owns the
 * chat window for that address. A double click or an incoming text opens that window, which is
 * found again among the display's shells by the address and controller stored as shell data, not
 * held in a field. Each row listens to the controller from creation until disposal. Because the
 * calls arrive on the reader thread, the handlers filter by address and hand widget work to the
 * display with asyncExec.
 */
package de.obraRa.hwrchat.clientTest.view.contactList;

import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.clientTest.listener.IMessageReceiveListener;
import de.obraRa.hwrchat.clientTest.view.MessageList;
import de.obraRa.hwrchat.clientTest.view.TextConstants;
import de.obraRa.hwrchat.model.Address;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;
import de.obraRa.hwrchat.model.messages.TextMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Eine Zeile der Kontaktliste: Name und, bei einem Nutzer, sein Status.
 * Ein Doppelklick oeffnet das Chatfenster der Adresse; ankommende Nachrichten
 * werden dort angezeigt und oeffnen es, falls es geschlossen ist.
 */
public class SingleContactView extends Composite implements IMessageReceiveListener {

	/**
	 * die angezeigte Adresse
	 */
	private Address _address;

	/**
	 * der Controller
	 */
	private Controller _controller;

	/**
	 * der Status eines Nutzers
	 */
	private Label _statusLabel;

	/**
	 * erzeugt eine Zeile
	 * 
	 * @param pParent parent
	 * @param pStyle style
	 * @param pAddress die Adresse
	 * @param pController controller
	 * @param pContactListView die Kontaktliste
	 */
	public SingleContactView(Composite pParent, int pStyle, Address pAddress, Controller pController,
			ContactListView pContactListView) {
		super(pParent, pStyle);
		_address = pAddress;
		_controller = pController;
		setLayout(new MigLayout("fillx, insets 2", "[grow][]"));
		setLayoutData("span 2, growx");

		new Label(this, SWT.NONE).setText(pAddress.getName());
		// Only users get a status label, so _statusLabel stays null for a group, and
		// notifyAddressUpdate relies on that to skip group rows.
		if (pAddress instanceof User) {
			_statusLabel = new Label(this, SWT.NONE);
			_statusLabel.setText(((User) pAddress).getStatus());
		}
		MouseAdapter opener = new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent pE) {
				openChat();
			}
		};
		addMouseListener(opener);
		// SWT does not pass mouse events from a child to its parent, so the same listener goes on
		// each label; then a double click anywhere on the row opens the chat.
		for (Control child : getChildren()) {
			child.addMouseListener(opener);
		}
		_controller.addListener(this);
		// eine entfernte Zeile wird nicht mehr benachrichtigt
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pE) {
				_controller.removeListener(SingleContactView.this);
			}
		});
	}

	/**
	 * oeffnet das Chatfenster der Adresse oder holt das offene nach vorn
	 * 
	 * @return das Fenster
	 */
	public Shell openChat() {
		for (Shell shell : getDisplay().getShells()) {
			// A shell matches only if its address is equal and its controller is the very same
			// instance.
			if (_address.equals(shell.getData()) && shell.getData("controller") == _controller) {
				shell.setActive();
				return shell;
			}
		}
		final Shell shell = new Shell(getDisplay(), SWT.SHELL_TRIM);
		shell.setData(_address);
		shell.setData("controller", _controller);
		shell.setText(_address.getName());
		shell.setLayout(new MigLayout("wrap 2", "[grow, fill][]", "[grow, fill][]"));

		final ScrolledComposite scrolledComposite = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData("span 2, w 350, h 250");
		MessageList messageList = new MessageList(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(messageList);
		// showMessage finds the list again through this key, so both places must use the same key.
		shell.setData("messageList", messageList);

		final Text inputText = new Text(shell, SWT.BORDER);
		Button sendButton = new Button(shell, SWT.PUSH);
		sendButton.setText(TextConstants.TEXT_SEND_BUTTON);
		sendButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pE) {
				_controller.sendText(_address, inputText.getText());
				// The own text is shown at once under the logged-in user's name. It is read from
				// the field a second time, so the field may only be cleared afterwards.
				showMessage(shell, _controller.getUser().getName(), inputText.getText());
				inputText.setText("");
			}
		});
		shell.setDefaultButton(sendButton);

		if (_address instanceof User) {
			Button fileButton = new Button(shell, SWT.PUSH);
			fileButton.setText(TextConstants.TEXT_SEND_FILE_BUTTON);
			fileButton.setLayoutData("skip, growx");
			fileButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent pE) {
					String path = new FileDialog(shell, SWT.OPEN).open();
					if (path != null) {
						_controller.sendFileRequest((User) _address, new File(path));
					}
				}
			});
		} else {
			final Combo contactCombo = new Combo(shell, SWT.READ_ONLY);
			// The combo is filled from a copy of the contacts taken when the window opens, and its
			// indexes line up with this list. Contacts added later appear only in a newly opened
			// window.
			final List<User> contacts = new ArrayList<User>(_controller.getUser().getKnowingUsers());
			for (User contact : contacts) {
				contactCombo.add(contact.getName());
			}
			Button inviteButton = new Button(shell, SWT.PUSH);
			inviteButton.setText(TextConstants.TEXT_INVITE_BUTTON);
			inviteButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent pE) {
					// getSelectionIndex is -1 when nothing is chosen, and then nothing is sent.
					if (contactCombo.getSelectionIndex() >= 0) {
						_controller.inviteToGroup((Group) _address, contacts.get(contactCombo.getSelectionIndex()));
					}
				}
			});
		}
		shell.pack();
		shell.open();
		return shell;
	}

	/**
	 * zeigt eine Nachricht im Chatfenster an
	 * 
	 * @param pShell das Chatfenster
	 * @param pName der Absender
	 * @param pText der Text
	 */
	private void showMessage(Shell pShell, String pName, String pText) {
		MessageList messageList = (MessageList) pShell.getData("messageList");
		messageList.showMessage(pName, pText);
		ScrolledComposite scrolledComposite = (ScrolledComposite) messageList.getParent();
		// The minimum size is computed for the current visible width, so the scroll area grows in
		// height as messages are added.
		scrolledComposite.setMinSize(messageList.computeSize(scrolledComposite.getClientArea().width, SWT.DEFAULT));
		// Setting the origin to the full list height scrolls to the newest message.
		scrolledComposite.setOrigin(0, messageList.getSize().y);
	}

	@Override
	public void notifyAddressUpdate(final UpdatedAdressMessage pMessage) {
		// Group rows have no status label, and updates for other addresses are ignored. The
		// display check keeps work from being queued after shutdown.
		if (_statusLabel == null || !_address.equals(pMessage.getCurrentAdress()) || getDisplay().isDisposed()) {
			return;
		}
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					// The row keeps the updated object, so later comparisons and the shown status
					// use the latest data.
					_address = pMessage.getCurrentAdress();
					_statusLabel.setText(((User) _address).getStatus());
					layout();
				}
			}
		});
	}

	@Override
	public void notifyTextMessage(final TextMessage pMessage) {
		// Group texts match by addressee and direct texts by sender. A text from user A to group G
		// appears in G's window; a text from A to this user appears in A's window.
		boolean toGroup = pMessage.getAddressee() instanceof Group;
		if (!_address.equals(toGroup ? pMessage.getAddressee() : pMessage.getSender()) || getDisplay().isDisposed()) {
			return;
		}
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					// openChat returns the open window or creates one, so an incoming message
					// reopens a closed chat.
					showMessage(openChat(), pMessage.getSender().getName(), pMessage.getText());
				}
			}
		});
	}

	/**
	 * A row reacts only to address updates and texts; the remaining notifications are ignored.
	 */
	@Override
	public void notifyLogin(ConnectionRequestMessage pMessage) {
	}

	@Override
	public void notifyFriendshipRequest(FriendshipRequestMessage pMessage) {
	}

	@Override
	public void notifyGroupRequest(GroupAttendRequestMessage pMessage) {
	}

	@Override
	public void notifyFileTransferRequest(FileTransferRequestMessage pMessage) {
	}

	@Override
	public void notifyFoundUsers(FindUserRequestMessage pMessage) {
	}

	@Override
	public void notifyException(ShowableException pException) {
	}
}
