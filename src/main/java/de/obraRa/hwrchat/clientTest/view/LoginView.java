package de.obraRa.hwrchat.clientTest.view;

import de.obraRa.hwrchat.clientTest.controller.Controller;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Die Anmeldung: Name und Passwort und ein Knopf, der sich beim Server anmeldet.
 */
public class LoginView extends Composite {

	/**
	 * Eingabe des Namens
	 */
	private Text _nameText;

	/**
	 * Eingabe des Passworts
	 */
	private Text _passwordText;

	/**
	 * erzeugt die LoginView
	 * 
	 * @param pParent parent
	 * @param pStyle style
	 * @param pController controller
	 */
	public LoginView(Composite pParent, int pStyle, final Controller pController) {
		super(pParent, pStyle);
		setLayout(new MigLayout("wrap 2", "[][grow, fill]"));
		setLayoutData("grow");

		Label instructionLabel = new Label(this, SWT.NONE);
		instructionLabel.setText(TextConstants.TEXT_LOGIN_INSTRUCTION);
		instructionLabel.setLayoutData("span 2");

		new Label(this, SWT.NONE).setText(TextConstants.TEXT_LOGIN_NAME);
		_nameText = new Text(this, SWT.BORDER);

		new Label(this, SWT.NONE).setText(TextConstants.TEXT_LOGIN_PASSWORD);
		_passwordText = new Text(this, SWT.BORDER | SWT.PASSWORD);

		Button loginButton = new Button(this, SWT.PUSH);
		loginButton.setText(TextConstants.TEXT_LOGIN_BUTTON);
		loginButton.setLayoutData("span 2, right");
		loginButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pE) {
				pController.login(_nameText.getText(), _passwordText.getText());
			}
		});
		getShell().setDefaultButton(loginButton);
	}

	/**
	 * leert die Eingaben nach einer fehlgeschlagenen Anmeldung
	 */
	public void resetInputs() {
		_nameText.setText("");
		_passwordText.setText("");
		_nameText.setFocus();
	}
}
