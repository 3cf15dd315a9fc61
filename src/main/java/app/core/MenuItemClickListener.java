package app.core;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

/**
 * implementation of {@link View.OnClickListener} which forwards clicks to a menu item of the
 * action bar helper's activity
 *
 */
class MenuItemClickListener implements View.OnClickListener {
	final MenuItem menuItem;
	final CompatActionBarHelper owner;

	MenuItemClickListener(CompatActionBarHelper owner, MenuItem menuItem) {
		this.owner = owner;
		this.menuItem = menuItem;
	}

	@Override
	/**
	 * redirect the click to the actual menu item
	 * to perform the correct logic
	 */
	public void onClick(View v) {
		// FEATURE_OPTIONS_PANEL makes the activity handle the click like a selection from its
		// options menu.
		owner.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
	}
}
