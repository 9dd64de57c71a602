package de.obraRa.hwrchat.clientTest;

import de.obraRa.hwrchat.clientTest.controller.Controller;
import de.obraRa.hwrchat.clientTest.view.MainView;

/**
 * Der Start des Clients: erzeugt den Controller und das Hauptfenster,
 * das bis zum Schliessen laeuft und dann die Anwendung beendet.
 */
public class Client {

	/**
	 * startet den Client
	 * @param args keine
	 */
	public static void main(String[] args) {
		new MainView(new Controller());
	}
}
