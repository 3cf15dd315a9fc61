/*
 * Handles a tap in a popup's list: the tapped row's item, cast to CharSequence, and its position
 * go to the owner's chat selectEntry, and the popup is then dismissed; list items must be
 * CharSequence or the cast throws ClassCastException.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final PopupClickListener owner;
	final ListView listButtons;
	final PopupWindow windowPopup;

	PopupItemClickListener(PopupClickListener owner, ListView listButtons, PopupWindow windowPopup) {
		this.owner = owner;
		this.listButtons = listButtons;
		this.windowPopup = windowPopup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.chat.selectEntry((CharSequence) listButtons.getItemAtPosition(position), position);
		windowPopup.dismiss();
	}
}
