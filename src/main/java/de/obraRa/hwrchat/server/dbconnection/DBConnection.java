package de.obraRa.hwrchat.server.dbconnection;

import de.blackshark.debugger.Debugger;

import java.sql.Connection;
import java.sql.DriverManager;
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
			_connection = DriverManager.getConnection(pPath, pUser, pPassword);
		} catch (SQLException e) {
			Debugger.error(getClass(), "connect: Keine Verbindung zur Datenbank " + pPath + " : " + e.getMessage());
		}
	}

	/**
	 * fuehrt eine aendernde Anfrage aus
	 * @param pSql INSERT, UPDATE oder DELETE
	 */
	public void queryUpdate(String pSql) {
		try {
			_connection.createStatement().executeUpdate(pSql);
		} catch (Exception e) {
			Debugger.error(getClass(), "queryUpdate: " + pSql + " : " + e.getMessage());
		}
	}

	/**
	 * fuehrt eine lesende Anfrage aus
	 * @param pSql SELECT
	 * @return die Ergebnismenge, null bei einem Fehler
	 */
	public ResultSet queryGet(String pSql) {
		try {
			return _connection.createStatement().executeQuery(pSql);
		} catch (Exception e) {
			Debugger.error(getClass(), "queryGet: " + pSql + " : " + e.getMessage());
			return null;
		}
	}
}
