package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Calls application.cancelNotification(actionCode) only when run() executes, not when the task is
 * built.
 */
public class ApplicationActionTask implements Runnable {
	final TVApplication application;
	final int actionCode;
	
	/**
	 * @param application the application to call
	 * @param actionCode the value passed to the application
	 */
	public ApplicationActionTask(TVApplication application, int actionCode) {
		this.application = application;
		this.actionCode = actionCode;
	}
	
	@Override
	public void run() {
		application.cancelNotification(actionCode);
	}

}
