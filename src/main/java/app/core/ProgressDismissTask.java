/*
 * Dispatched by SessionCleaner.dismiss to close the progress dialog while holding the shared lock.
 * When the dialog is showing, any pending timer task is cancelled and cleared, the dialog is
 * dismissed, and the stored cancel listener is dropped. showing is cleared in every case.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class ProgressDismissTask implements Runnable {
	final SessionCleaner owner;

	ProgressDismissTask(SessionCleaner owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			SessionCleaner.ProgressDialogView progressDialog = owner.view;
			
			if (progressDialog != null && progressDialog.isShowing()) {
				if (owner.pendingTask != null) {
					owner.pendingTask.cancel();
					owner.pendingTask = null;
				}
				
				try {
					// IllegalArgumentException from dismiss is caught and logged, so the state
					// resets below still run.
					progressDialog.dismiss();
				} catch (IllegalArgumentException ex) {
					Logging.error("TVProgressDialog", "onClick(): Dialog can't be dismissed. He is not attached to the window anymore");
				}
				
				owner.cancelListener = null;
			}
			owner.showing = false;
		}
	}
}
