/*
 * Cancel listener that does nothing, installed by ProgressShowTask when no other cancel listener
 * is stored.
 */
package app.core;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
	final ProgressShowTask task;

	EmptyCancelListener(ProgressShowTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
