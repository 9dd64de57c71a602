package de.obraRa.hwrchat.clientTest.view;

import org.eclipse.swt.graphics.RGB;

/**
 * beinhaltet die Farben des Clients.
 */
public class ImageColorConstants {

	// Hintergrund des Hauptfensters
	public static final RGB RGB_MAIN_BACK = new RGB(255, 255, 255);
}
