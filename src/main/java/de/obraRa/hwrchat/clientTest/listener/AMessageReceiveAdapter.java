/*
 * Implements every callback of IMessageReceiveListener as an empty method, so a view can extend it
 * and override only the notifications it needs. The controller calls these from its reader thread,
 * so an override that touches widgets has to pass its work to the display thread.
 */
package de.obraRa.hwrchat.clientTest.listener;

import de.obraRa.hwrchat.clientTest.exceptionhandling.ShowableException;
import de.obraRa.hwrchat.model.messages.ConnectionRequestMessage;
import de.obraRa.hwrchat.model.messages.FileTransferRequestMessage;
import de.obraRa.hwrchat.model.messages.FindUserRequestMessage;
import de.obraRa.hwrchat.model.messages.FriendshipRequestMessage;
import de.obraRa.hwrchat.model.messages.GroupAttendRequestMessage;
import de.obraRa.hwrchat.model.messages.TextMessage;
import de.obraRa.hwrchat.model.messages.UpdatedAdressMessage;

/**
 * Ein {@link IMessageReceiveListener}, der nichts tut; Unterklassen ueberschreiben, was sie brauchen.
 */
public abstract class AMessageReceiveAdapter implements IMessageReceiveListener {

	@Override
	public void notifyLogin(ConnectionRequestMessage pMessage) {
	}

	@Override
	public void notifyAddressUpdate(UpdatedAdressMessage pMessage) {
	}

	@Override
	public void notifyFriendshipRequest(FriendshipRequestMessage pMessage) {
	}

	@Override
	public void notifyGroupRequest(GroupAttendRequestMessage pMessage) {
	}

	@Override
	public void notifyFileTransferRequest(FileTransferRequestMessage pMessage) {
	}

	@Override
	public void notifyTextMessage(TextMessage pMessage) {
	}

	@Override
	public void notifyFoundUsers(FindUserRequestMessage pMessage) {
	}

	/**
	 * Empty by default, so a subclass that does not override it ignores a lost connection.
	 */
	@Override
	public void notifyException(ShowableException pException) {
	}
}
