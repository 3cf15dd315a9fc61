/*
 * Process-wide static slots for a MessageBus and a WaitDialog; both stay null until set, and
 * TVBlockingDialog reads the bus when it builds its dialog.
 */
package app.core;

public class DialogManager {

	private static MessageBus messageBus = null;

	public static final MessageBus getMessageBus() {
		return messageBus;
	}

	public static final void setMessageBus(MessageBus messageBus) {
		DialogManager.messageBus = messageBus;
	}

	private static WaitDialog waitDialog = null;

	public static final WaitDialog getWaitDialog() {
		return waitDialog;
	}

	public static final void setWaitDialog(WaitDialog value) {
		waitDialog = value;
	}
}
