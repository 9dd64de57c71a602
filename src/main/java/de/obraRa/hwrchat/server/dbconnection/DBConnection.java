package de.obraRa.hwrchat.server.dbconnection;

import de.blackshark.debugger.Debugger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Die Verbindung zur MySQL-Datenbank ueber JDBC.
 */
public class DBConnection {

	/**
	 * die offene Verbindung
	 */
	private Connection _connection;

	/**
	 * baut die Verbindung auf
	 * @param pPath der JDBC-Pfad, z.B. jdbc:mysql://localhost:3306/hwr_chat
	 * @param pUser der Datenbanknutzer
	 * @param pPassword sein Passwort
	 */
	public void connect(String pPath, String pUser, String pPassword) {
		try {
			// On failure the connection stays null and the error is only logged. Later queries
			// then fail in prepare and are logged as well.
			_connection = DriverManager.getConnection(pPath, pUser, pPassword);
		} catch (SQLException e) {
			Debugger.error(getClass(), "connect: Keine Verbindung zur Datenbank " + pPath + " : " + e.getMessage());
		}
	}

	/**
	 * fuehrt eine aendernde Anfrage aus
	 * @param pSql INSERT, UPDATE oder DELETE, mit ? fuer die Werte
	 * @param pValues die Werte der Platzhalter
	 */
	public void queryUpdate(String pSql, String... pValues) {
		// The statement is closed in every case. Errors are logged, not thrown, so callers cannot
		// tell whether the update took effect.
		try (PreparedStatement statement = prepare(pSql, pValues)) {
			statement.executeUpdate();
		} catch (Exception e) {
			Debugger.error(getClass(), "queryUpdate: " + pSql + " : " + e.getMessage());
		}
	}

	/**
	 * fuehrt eine lesende Anfrage aus
	 * @param pSql SELECT, mit ? fuer die Werte
	 * @param pValues die Werte der Platzhalter
	 * @return die Ergebnismenge, null bei einem Fehler
	 */
	public ResultSet queryGet(String pSql, String... pValues) {
		try {
			// The statement is not closed here, because closing it would also close the returned
			// result set.
			return prepare(pSql, pValues).executeQuery();
		} catch (Exception e) {
			Debugger.error(getClass(), "queryGet: " + pSql + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * bereitet eine Anfrage vor und setzt die Werte ihrer Platzhalter ein
	 * @param pSql die Anfrage
	 * @param pValues die Werte, null fuer NULL
	 * @return die vorbereitete Anfrage
	 * @throws SQLException
	 */
	private PreparedStatement prepare(String pSql, String[] pValues) throws SQLException {
		PreparedStatement statement = _connection.prepareStatement(pSql);
		for (int xIndex = 0; xIndex < pValues.length; xIndex++) {
			// JDBC placeholders count from 1, so value 0 fills the first "?".
			statement.setString(xIndex + 1, pValues[xIndex]);
		}
		return statement;
	}
}
