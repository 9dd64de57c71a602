package de.obraRa.hwrchat.model.messages;

import java.io.File;
import java.net.InetAddress;

/**
 * Die Anfrage, eine Datei zu schicken, und ihre Antwort (reverseRelation). Die angenommene
 * Antwort traegt den Port des Empfaengers, der Server ergaenzt dessen Adresse.
 */
public class FileTransferRequestMessage extends AMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * die zu sendende Datei
	 */
	private File _requestFile;

	/**
	 * true bei der Antwort auf eine Anfrage
	 */
	private boolean _reverseRelation;

	/**
	 * true, wenn die Datei angenommen wurde
	 */
	private boolean _validated;

	/**
	 * die Adresse des Empfaengers der Datei
	 */
	private InetAddress _ipAdressFromOriginalReciever;

	/**
	 * der Port, auf dem der Empfaenger die Datei erwartet
	 */
	private int _fileTransferPort;

	public File getRequestFile() {
		return _requestFile;
	}

	public void setRequestFile(File pRequestFile) {
		_requestFile = pRequestFile;
	}

	public boolean isReverseRelation() {
		return _reverseRelation;
	}

	public void setReverseRelation(boolean pReverseRelation) {
		_reverseRelation = pReverseRelation;
	}

	public boolean isValidated() {
		return _validated;
	}

	public void setValidated(boolean pValidated) {
		_validated = pValidated;
	}

	public InetAddress getIpAdressFromOriginalReciever() {
		return _ipAdressFromOriginalReciever;
	}

	public void setIpAdressFromOriginalReciever(InetAddress pIpAdressFromOriginalReciever) {
		_ipAdressFromOriginalReciever = pIpAdressFromOriginalReciever;
	}

	public int getFileTransferPort() {
		return _fileTransferPort;
	}

	public void setFileTransferPort(int pFileTransferPort) {
		_fileTransferPort = pFileTransferPort;
	}
}
