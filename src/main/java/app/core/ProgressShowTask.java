/*
 * Shows the progress dialog under SessionCleaner's lock, but only if showing is still set when the
 * task runs; it installs the stored cancel listener or a no-op EmptyCancelListener, sets the
 * formatted message, then shows. view must already be set.
 */
package app.core;

class ProgressShowTask implements Runnable {
	final SessionCleaner owner;
	final int messageId;
	final Object[] args;

	ProgressShowTask(SessionCleaner owner, int messageId, Object[] args) {
		this.owner = owner;
		this.messageId = messageId;
		this.args = args;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			if(owner.showing) {
				SessionCleaner.ProgressDialogView view = owner.view;
				if(owner.cancelListener != null){
					view.setCancelListener(owner.cancelListener);
				} else {
					view.setCancelListener(new EmptyCancelListener(this));
				}
				view.setMessage(messageId, args);
				view.show();
			}
		}
	}
}
