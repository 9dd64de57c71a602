package de.obraRa.hwrchat.clientTest.view;

import de.obraRa.hwrchat.clientTest.controller.Controller;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Erstellt eine neue Gruppe mit dem eingegebenen Namen und schliesst danach ihr Fenster.
 */
public class GroupCreationComposite extends Composite {

	/**
	 * erzeugt die Komponente
	 * 
	 * @param pParent das Fenster, das nach dem Erstellen geschlossen wird
	 * @param pStyle style
	 * @param pController controller
	 */
	public GroupCreationComposite(final Shell pParent, int pStyle, final Controller pController) {
		super(pParent, pStyle);
		setLayout(new MigLayout("wrap 1", "[grow, fill]"));
		// This layout data is a MigLayout string, so the parent shell must use MigLayout.
		setLayoutData("grow");

		new Label(this, SWT.NONE).setText(TextConstants.TEXT_SET_NAME_FOR_NEW_GROUP);
		final Text nameText = new Text(this, SWT.BORDER);

		Button createButton = new Button(this, SWT.PUSH);
		createButton.setText(TextConstants.TEXT_SEND_GROUP_CREATION_BUTTON);
		createButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pE) {
				// The name is sent without a check, even when empty. The window closes right away
				// without waiting for the server's answer.
				pController.openGroup(nameText.getText());
				pParent.close();
			}
		});
	}
}
