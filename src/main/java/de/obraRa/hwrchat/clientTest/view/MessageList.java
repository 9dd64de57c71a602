package de.obraRa.hwrchat.clientTest.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * diese kompojente stellt eine LIste verschiedener Nachrichten dar
 * 
 */
public class MessageList extends Composite {
	
	/**
	 * Hintergrundfarbe des Eintrags
	 */
	private final Color chatBackgroundColor = new Color(getDisplay(), 255, 255, 255);
	
	/**
	 * Vordergrundfarbe des Eintrags
	 */
	private final Color chatUserForegroundColor = new Color(getDisplay(), 0, 0, 255);



	/**
	 * initialisiert die MessageList
	 * 
	 * @param pParent
	 *            die parentKomponente
	 * @param pStyle
	 *            das style
	 */
	public MessageList(Composite pParent, int pStyle) {
		super(pParent, pStyle);
	
		// Three columns hold time, name and text. Each showMessage call adds exactly three
		// widgets, so every call fills one row, and the first two columns keep their minimum
		// width.
		setLayout(new MigLayout("fillx, wrap 3", "[min!][min!][min]"));
		
		setBackground(chatBackgroundColor);
	}
	
	/**
	 * fügt eine neue Nachricht der Liste hinzu
	 * 
	 * @param pName
	 *            der Name der neuen Nachricht
	 * @param pMessage
	 *            der Inhalt der Nachricht
	 */
	public void showMessage(String pName, String pMessage) {

		Label timeLabel = new Label(this, SWT.NONE);
		// This is the local time of display, not of sending, e.g. 14:05. The trailing spaces act
		// as the column gap.
		timeLabel.setText(new SimpleDateFormat("HH:mm").format(new Date()) + "   ");
 		timeLabel.setBackground(chatBackgroundColor);
		timeLabel.setForeground(chatUserForegroundColor);
		timeLabel.setLayoutData("top");

		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(pName + "   ");
 		nameLabel.setBackground(chatBackgroundColor);
		nameLabel.setForeground(chatUserForegroundColor);
		nameLabel.setLayoutData("top");

		Text messageText = new Text(this,  SWT.READ_ONLY | SWT.WRAP);
		messageText.setText(pMessage);
 		messageText.setBackground(chatBackgroundColor);
		// wmin 0 lets the text wrap within the available width instead of widening the list.
		messageText.setLayoutData("top, wmin 0, growx");

		redraw();

		layout();
	}

}
