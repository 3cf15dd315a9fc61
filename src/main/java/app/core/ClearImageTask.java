/*
 * Runnable that clears the owner's image view, if it has one, and marks the session stopped.
 */
package app.core;

class ClearImageTask implements Runnable {
	final SessionActivity owner;
	
	ClearImageTask(SessionActivity sessionActivity) {
		owner = sessionActivity;
	}

	@Override
	public void run() {
		if (owner.imageView != null) {
			owner.imageView.setImage(null);
		}
		owner.sessionRunning = false;
	}		
}
