package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the drop-down popup on a touch outside of it.
 */
class DismissOnTouchListener implements View.OnTouchListener
{
	final DropDownPopup popup;

	DismissOnTouchListener(DropDownPopup popup)
	{
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			popup.popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
