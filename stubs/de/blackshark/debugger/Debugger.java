package de.blackshark.debugger;

/**
 * Platzhalter (Stand-in) fuer die externe Logging-Klasse de.blackshark.debugger.Debugger,
 * die kein Paket-Repository anbietet. Enthaelt nur, was der Server aufruft:
 * Ausgaben mit dem Klassennamen der Quelle auf die Standardfehlerausgabe,
 * print und info nur bei gesetztem DEBUG, error immer.
 */
public class Debugger {

	/**
	 * schaltet die Ausgaben von print und info ein
	 */
	public static boolean DEBUG = false;

	/**
	 * gibt eine Ablaufmeldung aus
	 * @param pSource das aufrufende Objekt oder seine Klasse
	 * @param pText der Text
	 */
	public static void print(Object pSource, String pText) {
		if (DEBUG) {
			write("PRINT", pSource, pText);
		}
	}

	/**
	 * gibt eine Information aus
	 * @param pSource das aufrufende Objekt oder seine Klasse
	 * @param pText der Text
	 */
	public static void info(Object pSource, String pText) {
		if (DEBUG) {
			write("INFO", pSource, pText);
		}
	}

	/**
	 * gibt einen Fehler aus, auch ohne DEBUG
	 * @param pSource das aufrufende Objekt oder seine Klasse
	 * @param pText der Text
	 */
	public static void error(Object pSource, String pText) {
		write("ERROR", pSource, pText);
	}

	/**
	 * schreibt eine Zeile mit dem Klassennamen der Quelle
	 */
	private static void write(String pLevel, Object pSource, String pText) {
		Class<?> source = pSource instanceof Class ? (Class<?>) pSource : pSource == null ? null : pSource.getClass();
		System.err.println(pLevel + " [" + (source == null ? "?" : source.getSimpleName()) + "] " + pText);
	}
}
