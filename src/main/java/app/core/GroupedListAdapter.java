/*
 * Flattens an ordered map of titled groups into a single list: each group contributes a header row
 * followed by its option rows. Every position method walks the groups in map iteration order,
 * subtracting each group's row count until the position falls inside one. The map is built once in
 * the constructor and must iterate in the same order on every call. Headers report view type 0 and
 * are never enabled; option rows report type 1, and positions past the end give -1 or null.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public abstract class GroupedListAdapter<T> extends BaseAdapter
{
    private final Map<String, List<OptionItem>> groups;
    private Context context;

    public GroupedListAdapter(Context context, T model)
    {
        this.context = context;
        groups = createGroups(model);
    }

    protected Context getContext() { return context; }

    /**
     * Creates the groups of the list.
     * Any group consists of a string (the header title) and a list of items.
     * A group has a header view (inflated from the listitem_options_header layout) and the items of that group.
     */
    protected abstract Map<String, List<OptionItem>> createGroups(T model);

    @Override
    public int getCount()
    {
        // Each group adds one header row plus its items; for example, groups of 2 and 1 items give
        // 5 rows.
        int count = 0;
        for (List<OptionItem> options : groups.values())
        {
            count++;    //Header
            count += options.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        int count = 0;
        for (String name : groups.keySet())
        {
            List<OptionItem> options = groups.get(name);
            count = options.size() + 1;
            // Position 0 within a group is its header title. Example with group A (2 items) and
            // group B (1 item): position 3 passes A's 3 rows, leaves 0, and returns B's title.
            if (position == 0) return name;
            else if (position < count) return options.get(position - 1);
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Rows have no stable ids; every position returns 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        for (String name : groups.keySet())
        {
            int count = groups.get(name).size() + 1;
            if (position == 0) return 0;
            else if (position < count) return 1;
            position -= count;
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position)
    {
        switch (getItemViewType(position))
        {
            case 0://group header
                return false;
            case 1://options
                Object obj = getItem(position);
                // An option row is clickable only while its item reports itself available.
                return obj instanceof OptionItem && ((OptionItem) obj).isAvailable();
            default:
                break;
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int count;
        boolean firstElementFlag = (position == 0);
        for (String name : groups.keySet())
        {
            List<OptionItem> options = groups.get(name);
            count = options.size() + 1;
            if (position == 0)
            {
                //Header
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(AppResources.Layouts.listitem_options_header, null);
                TextView tv = (TextView) view.findViewById(AppResources.Ids.options_header_tv);

                // Only the header at the very top of the list has its top padding cut to a third.
                if (firstElementFlag)
                {
                    tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop() / 3, tv.getPaddingRight(), tv.getPaddingBottom());
                }

                tv.setText(name);
                return view;
            }
            if (position < count)
            {
                //OptionItem
                return options.get(position - 1).getView();
            }
            position -= count;
        }
        return null;
    }
}
