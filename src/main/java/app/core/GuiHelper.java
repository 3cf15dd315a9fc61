/*
 * Hides the on-screen keyboard. It searches a view tree depth first for EditText children and asks
 * the input method service to hide input for the window each one belongs to.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class GuiHelper
{
	/**
	 * Visits children in index order and recurses into nested groups, stopping at the first
	 * EditText for which hiding returns true; returns false for a null group or when no attempt
	 * returned true.
	 */
	public static final boolean hideSoftKeyboard(ViewGroup currentView)
	{
		if (currentView == null)
		{
			Logging.error("GUIHelperFuncs", "hideSoftkeyboard(): can't hide - viewgroup is null!");
			return false;
		}
		for (int i = 0; i < currentView.getChildCount(); ++i)
		{
			View child = currentView.getChildAt(i);
			if (child instanceof EditText)
			{
				EditText editText = (EditText) child;
				if (hideSoftKeyboard(editText))
					return true;
			}
			else if (child instanceof ViewGroup)
			{
				ViewGroup childTree = (ViewGroup) child;
				if (hideSoftKeyboard(childTree))
					return true;
			}
		}
		return false;
	}

	public static final boolean hideSoftKeyboard(EditText currentView)
	{
		if (currentView == null)
		{
			Logging.error("GUIHelperFuncs", "hideSoftkeyboard(): can't hide - edittext is null!");
			return false;
		}
		InputMethodManager imm = (InputMethodManager) TVApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText's window token picks the window; a false result makes the group overload go
		// on to later children.
		return imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
}
