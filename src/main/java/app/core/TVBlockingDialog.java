/*
 * Builds a non-cancellable dialog with a title, message and negative button through
 * DialogManager's message bus, which must be set first. runResponse queues a NegativeButtonAction
 * on the main thread and then blocks the caller on the lock object until
 * BlockingDialogListener.onResult notifies it.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class TVBlockingDialog{

	DialogBuilder dialog;
	Boolean lock;
	public DialogListener dialogNegative;

	public TVBlockingDialog(int titleId, int messageId, int negativeButtonId){
		lock = new Boolean(true);
		dialogNegative = new BlockingDialogListener(this);
		dialog = DialogManager.getMessageBus().createDialog();

		dialog.setCancelable(false);
		dialog.setNegativeButton(negativeButtonId);
		dialog.setTitle(titleId);
		dialog.setMessage(messageId);
	}

	public TVBlockingDialog(int titleId, String message, int negativeButtonId){
		this(titleId, 0, negativeButtonId);
		dialog.setMessage(message);
	}

	public void runResponse() {
		DispatchTarget.MAIN.dispatch(new NegativeButtonAction(this));
		
		synchronized (lock) {
			try {
				// An interrupt is logged and the method returns as if the dialog had been
				// answered.
				lock.wait();
			} catch (InterruptedException e) {
				Logging.error("TVBlockingDialog", "runResponse(): Interrupt Exception on waiting");
			}
		}
	}
}
