package app.core;

import com.ixnevan.corelib.logging.Logging;

public class TVBlockingDialog{

	DialogBuilder dialog;
	Boolean lock;
	public DialogListener dialogNegative;

	public TVBlockingDialog(int iconId, int spinnerId, int buttonCount){
		// The Boolean serves only as the monitor shared with BlockingDialogListener.
		lock = new Boolean(true);
		dialogNegative = new BlockingDialogListener(this);
		dialog = DialogManager.getMessageBus().createDialog();

		dialog.setCancelable(false);
		dialog.setNegativeButton(buttonCount);
		dialog.setTitle(iconId);
		dialog.setMessage(spinnerId);
	}

	public TVBlockingDialog(int iconId, String message, int buttonCount){
		this(iconId, 0, buttonCount);
		dialog.setMessage(message);
	}

	/**
	 * Blocks the calling thread on lock until BlockingDialogListener notifies it; an interrupt
	 * ends the wait after logging.
	 */
	public void runResponse2() {
		DispatchTarget.MAIN.dispatch(new NegativeButtonAction(this));
		
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Logging.error("TVBlockingDialog", "runResponse(): Interrupt Exception on waiting");
			}
		}
	}
}
