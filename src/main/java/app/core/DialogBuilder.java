package app.core;

/**
 * Dialog abstraction; getDialogId returns an int and setTitle(int) takes an id.
 */
public interface DialogBuilder {

	void setNegativeButton(int textId);

	void setNeutralButton(int textId);

	void setPositiveButton(int textId);

	void setMessage(String message);

	void setTitle(String title);

	void setCancelable(boolean cancelable);

	void setMessage(int messageId);

	void show();

	int getDialogId();
	
	boolean isShowing();

	void setTitle(int titleId);

	void dismiss();
}
