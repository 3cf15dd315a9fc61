/*
 * Forwards list row clicks to option entries. On each click it reads the list view's current
 * adapter, and if the clicked row is an OptionItem it calls that item's onSelected. Clicks on
 * other kinds of rows do nothing.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnevan.meetinglib.gui.fragment.MeetingOptionsFragment;

public class OptionsItemClickListener implements AdapterView.OnItemClickListener {
    final MeetingOptionsFragment fragment;
    final ListView listView;

    public OptionsItemClickListener(final MeetingOptionsFragment _fragment, final ListView _listView) {
        fragment = _fragment;
        listView = _listView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The cast assumes the list view was given a GroupedListAdapter; any other adapter type
        // throws ClassCastException here.
        final GroupedListAdapter adapter = (GroupedListAdapter) listView.getAdapter();

        if (adapter.getItem(position) instanceof OptionItem)
            ((OptionItem) adapter.getItem(position)).onSelected();
    }
}
