package app.core;

import android.view.View;

import com.ixnevan.corelib.logging.Logging;

/**
 * OnClickListener that shows the overflow menu of a CompatActionBarHelper.
 *
 */
class MenuClickListener implements View.OnClickListener {

    /**
     * Shows the overflow menu if it exists, otherwise an error is reported.
     *
     * @param button the clicked button (is ignored).
     */
    @Override
    public void onClick(View button) {
        // The menu is read through the helper on each click, so a menu set after construction is
        // used. A missing one is only logged.
        if (outer.overflowMenu != null) {
            outer.overflowMenu.showAt(outer.getActionBarView());
        } else {
            Logging.error(outer.logTag, "onClick: menu is null, can't show it!");
        }
    }

    /**
     * Creates an instance of this class which holds a reference to the listenedTo
     * object.
     *
     * @param listenedTo the helper whose overflow menu is shown
     */
    MenuClickListener(final CompatActionBarHelper listenedTo) {
        outer = listenedTo;
    }

    /**
     * The listener keeps the helper reachable for as long as it is registered.
     */
    final CompatActionBarHelper outer;
}
