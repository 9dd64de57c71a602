/*
 * Shows the logged-in user's known groups and users as one sorted, scrollable list inside the
 * given parent. A contacts header row and a groups header row each carry a button, which opens an
 * add-contact dialog or a group-creation window. The entries live in _showAdress, filled first
 * from the login message's addressee, and redraw rebuilds every row from that list. The view
 * registers as a controller listener so address updates can add entries, and it unregisters when
 * its scrolled area is disposed.
 */
package de.obraRa.hwrchat.clientTest.view.contactList;

import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.listener.AMessageReceiveAdapter;
import de.obraRa.hwrchat.clientTest.view.AddContactDialog;
import de.obraRa.hwrchat.clientTest.view.GroupCreationComposite;
import de.obraRa.hwrchat.clientTest.view.TextConstants;
import de.obraRa.hwrchat.model.Address;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * beinhaltet alle Elemente der Liste
 *
 */
public class ContactListView extends AMessageReceiveAdapter {

	/**
	 * gibt das Bild eines Buttons oder Fensters frei, wenn es geschlossen wird
	 */
	private static final DisposeListener IMAGE_DISPOSER = new DisposeListener() {
		@Override
		public void widgetDisposed(DisposeEvent pE) {
			// Attached only to buttons and shells; any widget that is not a Button is treated as a
			// Shell before its image is freed.
			Image image = pE.widget instanceof Button ? ((Button) pE.widget).getImage() : ((Shell) pE.widget).getImage();
			image.dispose();
		}
	};

	/**
	 * Liste der Namenkomponenten
	 */
	private Map<Address, SingleContactView> _nameComposites = new HashMap<Address, SingleContactView>();
	
	/**
	 * Listen Komponente
	 */
	private Composite _listComposite;
	
	/**
	 * der controller
	 */
	private Controller _controller;
	
	/**
	 * Liste, der anzuzeigenen adressen
	 */
	private List<Address> _showAdress = new ArrayList<Address>();
	
	/**
	 * parentComopsite
	 */
	private Composite _parent;
	
	/**
	 * erzeugt eine neue ContactListView
	 * 
	 * @param pParent parent
	 * @param pStyle style
	 * @param pController conntroller
	 * @param pMessage ConnectionRequestMessage
	 */
	public ContactListView(Composite pParent, int pStyle, Controller pController, ConnectionRequestMessage pMessage) {
		_parent = pParent;
		_controller = pController;
		// Registering here lets address updates reach this view from the moment it is built.
		_controller.addListener(this);
		
		// setzt die Scrollfenster
		final ScrolledComposite scrolledComposite = new ScrolledComposite(pParent, pStyle);
		// Expanding both ways makes the list fill the visible area; the minimum size set later
		// makes scrollbars appear once the content is larger.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setLayoutData("grow, push, wmin 200, hmin 100");
		
		_listComposite = new Composite(scrolledComposite, SWT.NONE);
		// Two columns per row, so each header row puts its label and add button side by side.
		_listComposite.setLayout(new MigLayout("fillx, wrap 2", "[][min!]"));

		_listComposite.setBackground(new Color(pParent.getDisplay(), 240, 240, 240));

		scrolledComposite.setContent(_listComposite);
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// The content's preferred size is computed again on every resize so the scroll
				// range matches the list.
				scrolledComposite.setMinSize(_listComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		// eine geschlossene Liste wird nicht mehr benachrichtigt
		scrolledComposite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent pE) {
				// Once the scrolled area is gone, as when MainView clears the shell, the
				// controller stops notifying this view.
				_controller.removeListener(ContactListView.this);
			}
		});
		
		// The addressee is cast to User; the order in which groups and users are added does not
		// matter because redraw sorts them.
		_showAdress.addAll(((User) pMessage.getAddressee()).getKnowingGroups());
		_showAdress.addAll(((User) pMessage.getAddressee()).getKnowingUsers());
		redraw();
	}
	
	/**
	 * zeichnet die Liste neu
	 */
	private void redraw() {
		// Sorts by the natural order of Address; the group header goes in before the first Group
		// found, so where it lands depends on that order.
		Collections.sort(_showAdress);
		// entfernt alle bestehenden Einträge
		// eine Zeile meldet sich beim Entfernen selbst beim Controller ab
		for (Control widget : _listComposite.getChildren()) {
			widget.dispose();
		}
		// Example: with sorted entries [userA, group1, userB] the rows are contacts header, userA,
		// groups header, group1, userB; with no groups the groups header comes last.
		boolean wasFirstGroup = false;
		initContactLine();
		for (Address address : _showAdress) {
			if (address instanceof Group && !wasFirstGroup) {
				wasFirstGroup = true;
				initGroupLine();
			}
				
			// Each redraw puts a new view for every address into the map, replacing the one for
			// the same address that was disposed above.
			_nameComposites.put(address, new SingleContactView(_listComposite, SWT.BORDER, address, _controller, this));
		}
		if (!wasFirstGroup) {
			initGroupLine();
		}

		// aktualisiert den View
		_listComposite.layout();
		((ScrolledComposite) _listComposite.getParent()).setMinSize(_listComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Erzeugt die unter anzeige für die Gruppen
	 */
	private void initGroupLine() {
		Label groupLabel = new Label(_listComposite, SWT.NONE);
		groupLabel.setText(TextConstants.TEXT_GROUP_TITLE);

		Button groupCreateButton = new Button(_listComposite, SWT.PUSH);
		// Each redraw creates a new image, which IMAGE_DISPOSER frees when the next redraw
		// disposes the button.
		groupCreateButton.setImage(new Image(_listComposite.getDisplay(), "Images/group_add.png"));
		groupCreateButton.addDisposeListener(IMAGE_DISPOSER);
		groupCreateButton.setToolTipText(TextConstants.TOOL_TIP_CREATE_GROUP);
		groupCreateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every click opens another closable top-level window; its icon image is freed by
				// IMAGE_DISPOSER when the window closes.
				Shell shell = new Shell(_listComposite.getDisplay(), SWT.CLOSE);
				shell.setLayout(new MigLayout("fill"));
				shell.setImage(new Image(_listComposite.getDisplay(), "Images/icon.png"));
				shell.addDisposeListener(IMAGE_DISPOSER);
				shell.setText(TextConstants.TEXT_CREATE_GROUP);

				new GroupCreationComposite(shell, SWT.NONE, _controller);

				shell.pack();
				
				shell.open();
			}
		});
	}

	/**
	 * Erzeugt die unter anzeige für die Kontakte
	 */
	private void initContactLine(){
		Label contactsLabel = new Label(_listComposite, SWT.NONE);
		contactsLabel.setText(TextConstants.TEXT_CONTACTS_TITLE);
		
		Button contactAdd = new Button(_listComposite, SWT.PUSH);
		contactAdd.setImage(new Image(_listComposite.getDisplay(), "Images/user_add.png"));
		contactAdd.addDisposeListener(IMAGE_DISPOSER);
		contactAdd.setToolTipText(TextConstants.TOOL_TIP_ADD_CONTACT);
		contactAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pE) {
				// The dialog is created with the list composite as its parent.
				new AddContactDialog(_listComposite, _controller);
			}
		});
	
		
	}

	@Override
	public void notifyAddressUpdate(final UpdatedAdressMessage pMessage) {
		// The update is dropped once the display has been disposed.
		if( _parent.getDisplay(). isDisposed()){
			return;
		}
		_parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Duplicates are detected by Address.equals; only an address not yet listed causes
				// a full rebuild of the list.
				if (!_showAdress.contains(pMessage.getCurrentAdress())) {
					_showAdress.add(pMessage.getCurrentAdress());
					redraw();
				}
			}
		});
	}
}
