/*
 * Feeds a drop-down list with overflow menu items, one row per item: each row is inflated once
 * from a layout, reused when the list passes it back, and shows only the item's title.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ActionBarDropDownAdapter
  extends BaseAdapter
{
  private Context context;
  /**
   * Kept as passed in and read on every call, so positions index straight into it and a change
   * shows on the next redraw.
   */
  public List<OverflowMenuItem> items;
  
  @Override
  public Object getItem(int position)
  {
    return getEntry(position);
  }
  

  public ActionBarDropDownAdapter(Context context, List<OverflowMenuItem> items)
  {
    this.context = context;
    this.items = items;
  }
  

  public OverflowMenuItem getEntry(int pos)
  {
    return this.items.get(pos);
  }
  
  @Override
  public int getCount() {
    return this.items.size();
  }
  
  @Override
  public synchronized View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView;
    
    // Only a missing row is inflated; a reused one already holds both the text and image views.
    if (row == null)
    {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      row = inflater.inflate(R.layout.actionbar_compat_dropdown_item, null);
    }
    
    TextView label = (TextView)row.findViewById(R.id.actionbar_dropdown_item_text);
    ImageView image = (ImageView)row.findViewById(R.id.actionbar_dropdown_item_image);
    // No row ever shows an image, new or reused.
    image.setVisibility(View.GONE);
    
    label.setText(this.items.get(position).getTitle());
    
    return row;
  }
  
  @Override
  public long getItemId(int position)
  {
    return 0L;
  }
}
