/*
 * Supplies a popup list with one text row per item, taken from a private copy of the list given at
 * construction. The row at the selected index is painted with a highlight color and every other
 * row is transparent. The selection changes only through setSelectedIndex, and indexOf finds a
 * position to pass to it. Observer registration does nothing, so a new selection shows only when
 * rows are drawn again.
 */
package app.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

// ListAdapter for popup list items with a highlighted selected item
public class PopupListAdapter implements ListAdapter {

    private Context context;
    /**
     * -1 means that no row is highlighted.
     */
    private int selectedIndex = -1;
    private final int normalColor;
    private final int selectedColor;

    private List<CharSequence> items;

    /**
     * Create an adapter based on a copy of the list passed as an argument.
     *
     * @param context the context used for inflating the list items
     * @param items   the data to use for the items
     */
    public PopupListAdapter(Context context, List<CharSequence> items) {
        this.context = context;
        // Because of the copy, later changes to the caller's list do not reach the adapter.
        this.items = new LinkedList<>(items);

        // preload colors to prevent overhead
        selectedColor = context.getResources().getColor(AppResources.ColorIds.color_widget_popup_background_selected);
        normalColor = context.getResources().getColor(android.R.color.transparent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id; hasStableIds can report true because the copied list is
        // only read, never modified.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise a new row is inflated without a parent.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.layout_popup_listview_item, null);
        }

        CharSequence data = items.get(position);
        ((TextView) view.findViewById(AppResources.ViewIds.layout_popup_list_view_text_name)).setText(data);

        // The background is set on every call because a recycled row may still carry the highlight
        // from another position.
        int background = normalColor;
        if (selectedIndex == position) {
            background = selectedColor;
        }

        // set background color for the selected or unselected
        view.findViewById(AppResources.ViewIds.layout_popup_list_view_item_layout_root).setBackgroundColor(background);

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public final void setSelectedIndex(int index) {
        // Any index outside 0..size-1 clears the selection; with three items, both 3 and -5 give
        // -1.
        if (index > -1 && index < items.size()) {
            this.selectedIndex = index;
        } else {
            this.selectedIndex = -1;
        }
    }

    /**
     * Compares each item with equals and returns the first match; with items A, B, A, indexOf(A)
     * is 0, and no match gives -1.
     */
    public final int indexOf(Object value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
