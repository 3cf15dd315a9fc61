/*
 * Row click handler for the overflow popup. It closes the window, then passes the clicked
 * OverflowMenuItem to the popup's activity as an options-item selection.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class OverflowItemClickListener implements AdapterView.OnItemClickListener
{
    OverflowItemClickListener(OverflowMenuPopup host)
    {
        this.popup = host;
    }
    final OverflowMenuPopup popup;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long itemId)
    {
        popup.popupWindow.dismiss();
        ((Activity)popup.context).onOptionsItemSelected((OverflowMenuItem) adapter.getAdapter().getItem(position));
    }
}
