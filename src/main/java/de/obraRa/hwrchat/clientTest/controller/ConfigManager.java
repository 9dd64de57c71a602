package de.obraRa.hwrchat.clientTest.controller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Liest die Einstellungen als key=value-Datei aus dem Arbeitsverzeichnis:
 * die des Servers (server.properties) oder die des Clients (client.properties).
 */
public class ConfigManager {

	/**
	 * Datei mit den Einstellungen des Servers
	 */
	public static final String SERVER_CONFIG = "server.properties";

	/**
	 * Datei mit den Einstellungen des Clients
	 */
	public static final String CLIENT_CONFIG = "client.properties";

	/**
	 * die zu lesende Datei
	 */
	private String _fileName;

	/**
	 * erzeugt einen ConfigManager
	 * @param pServer true fuer die Einstellungen des Servers, false fuer die des Clients
	 */
	public ConfigManager(boolean pServer) {
		_fileName = pServer ? SERVER_CONFIG : CLIENT_CONFIG;
	}

	/**
	 * liest die Einstellungen
	 * @return die Einstellungen; leer, wenn die Datei nicht gelesen werden kann
	 */
	public Map<String, String> readConfig() {
		Map<String, String> configs = new HashMap<String, String>();
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(_fileName)) {
			properties.load(in);
		} catch (IOException e) {
			System.err.println("Einstellungen nicht lesbar: " + _fileName);
		}
		for (String key : properties.stringPropertyNames()) {
			configs.put(key, properties.getProperty(key).trim());
		}
		return configs;
	}
}
