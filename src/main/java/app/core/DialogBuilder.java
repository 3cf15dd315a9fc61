package app.core;

/**
 * Dialog abstraction; getResult returns an int and setProgress takes an id.
 */
public interface DialogBuilder {

	void setIconRes(int iconId);

	void setMessageRes(int messageId);

	void setPositiveButton(int textId);

	void setTitle(String title);

	void setMessage(String message);

	void setCancelable(boolean cancelable);

	void setButtonCount(int buttonCount);

	void show();

	int getResult();
	
	boolean isShowing();

	void setProgress(int progress);

	void dismiss();
}
