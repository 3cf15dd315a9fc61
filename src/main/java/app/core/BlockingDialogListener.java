package app.core;

class BlockingDialogListener implements DialogListener {
	final TVBlockingDialog owner;

	BlockingDialogListener(TVBlockingDialog owner) {
		this.owner = owner;
	}

	/**
	 * Wakes the thread waiting in runResponse, then dismisses the dialog.
	 */
	@Override
	public void onResult(DialogBuilder result) {
		synchronized (owner.lock) {
			owner.lock.notify();
		}
		result.dismiss();
	}
}
