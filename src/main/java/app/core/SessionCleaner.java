/*
 * Lazily created singleton that owns one progress dialog view and sends showing and dismissing to
 * the main thread through ProgressShowTask and ProgressDismissTask. Both tasks and show() hold the
 * shared lock object, and the showing flag tells a queued show task whether it should still
 * display. setView must be called before isShowing, setCancelListener or any show task runs, since
 * each of them dereferences view.
 */
package app.core;

import android.content.DialogInterface;

import java.util.TimerTask;

public class SessionCleaner{
	boolean showing;
	
	ProgressDialogView view;
	Object lock;

	DialogInterface.OnCancelListener cancelListener;
	TimerTask pendingTask;
	private TimerTask autoDismissTask;

	private int showCount;
	private static SessionCleaner instance = null;
	
	public interface ProgressDialogView{
		public boolean isShowing();
		public void dismiss();
		public void setMessage(int resourceId, Object... adds);
		public void show();
		public void setCancelListener(DialogInterface.OnCancelListener cl);
	}
	
	public static SessionCleaner getInstance(){
		if (instance == null) {
			instance = new SessionCleaner();
		}
		return instance;
	}

	private SessionCleaner() {
		this.view = null;
		this.pendingTask = null;
		this.showCount = 0;
		this.showing = false;
		this.cancelListener = null;
		this.lock = new Object();
		this.autoDismissTask = new RepeatTask(this);
	}

	public void setView(ProgressDialogView view) {
		this.view = view;
	}
	
	public void dismiss() {
		// dismissal always runs on the main thread
		DispatchTarget.MAIN.dispatch(new ProgressDismissTask(this));
	}
	
	public void showConnectingPleaseWait() {
		show(AppResources.Strings.connectingPleaseWait, new Object[0]);
	}
	
	public void show(int resourceId, Object... obj) {
		synchronized (lock) {
			// The dismiss task is queued ahead of the show task.
			dismiss();
			showing = true;
			DispatchTarget.MAIN.dispatch(new ProgressShowTask(this, resourceId, obj));
		}
	}

	public final boolean isShowing() {
		return view.isShowing();
	}
	
	public final void setCancelListener(DialogInterface.OnCancelListener listener) {
		// Stored as well as applied, so a later show task reinstalls it; a dismiss task clears it.
		cancelListener = listener;
		view.setCancelListener(listener);
	}
	
}
