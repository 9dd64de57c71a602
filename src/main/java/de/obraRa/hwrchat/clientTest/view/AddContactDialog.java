/*
 * Opens a window with a search field that sends each search to the controller. The answer arrives
 * later through notifyFoundUsers, which rebuilds the result list with one add button per found
 * user. The dialog listens to the controller only while its shell lives and removes itself when
 * the shell is disposed, so a closed dialog gets no more results.
 */
package de.obraRa.hwrchat.clientTest.view;

import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.listener.AMessageReceiveAdapter;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Ein Fenster, das Nutzer nach ihrem Namen sucht und den gefundenen Kontaktanfragen schickt.
 */
public class AddContactDialog extends AMessageReceiveAdapter {

	/**
	 * das Fenster
	 */
	private Shell _shell;

	/**
	 * die Liste der gefundenen Nutzer
	 */
	private Composite _resultComposite;

	/**
	 * der Controller
	 */
	private Controller _controller;

	/**
	 * oeffnet das Fenster
	 * 
	 * @param pParent parent
	 * @param pController controller
	 */
	public AddContactDialog(Composite pParent, Controller pController) {
		_controller = pController;
		_shell = new Shell(pParent.getShell(), SWT.CLOSE | SWT.RESIZE);
		_shell.setText(TextConstants.TEXT_SEARCH_USER_TITLE);
		_shell.setLayout(new MigLayout("wrap 2", "[grow, fill][]"));

		final Text nameText = new Text(_shell, SWT.BORDER);
		Button searchButton = new Button(_shell, SWT.PUSH);
		searchButton.setText(TextConstants.TEXT_SEARCH_BUTTON);
		searchButton.setToolTipText(TextConstants.TOOL_TIP_SEARCH_CONTACT);
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pE) {
				// Nothing is shown here; the results come back later as a FindUserRequestMessage
				// on the reader thread.
				_controller.searchUser(nameText.getText());
			}
		});
		_shell.setDefaultButton(searchButton);

		createResultComposite();

		_controller.addListener(this);
		_shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pE) {
				_controller.removeListener(AddContactDialog.this);
			}
		});
		_shell.pack();
		_shell.open();
	}

	/**
	 * erzeugt die leere Liste der gefundenen Nutzer
	 */
	private void createResultComposite() {
		_resultComposite = new Composite(_shell, SWT.NONE);
		_resultComposite.setLayout(new MigLayout("wrap 2, insets 0", "[grow, fill][]"));
		_resultComposite.setLayoutData("span 2, grow, wmin 250");
	}

	@Override
	public void notifyFoundUsers(final FindUserRequestMessage pMessage) {
		// Checked first because asyncExec on a disposed display throws, which can happen when the
		// application has shut down while the reader thread still delivers.
		if (_shell.getDisplay().isDisposed()) {
			return;
		}
		_shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The window can be closed between queueing and running this task, so it is
				// checked again on the display thread.
				if (_shell.isDisposed()) {
					return;
				}
				// Disposing and recreating the composite drops the rows of the previous search in
				// one step, so each answer replaces the list instead of adding to it.
				_resultComposite.dispose();
				createResultComposite();
				// A null list, like an empty one, leaves an empty result area.
				if (pMessage.getFoundUser() != null) {
					for (final User user : pMessage.getFoundUser()) {
						new Label(_resultComposite, SWT.NONE).setText(user.getName());
						Button addButton = new Button(_resultComposite, SWT.PUSH);
						addButton.setText("+");
						addButton.setToolTipText(TextConstants.TOOL_TIP_ADD_CONTACT);
						addButton.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent pE) {
								// The pressed button is then disabled, which keeps a second click
								// from sending another request to the same user.
								_controller.sendFriendshipRequest(user, TextConstants.TEXT_FRIENDSHIP_REQUEST_TEXT);
								((Button) pE.widget).setEnabled(false);
							}
						});
					}
				}
				// The full relayout and pack let the window grow or shrink to the new number of
				// rows.
				_shell.layout(true, true);
				_shell.pack();
			}
		});
	}
}
