/*
 * Shows a list-based drop-down menu in a focusable, outside-touchable PopupWindow placed directly
 * below an anchor view. The constructor builds the window once and inflates the dropdown layout as
 * its content. getAdapter reads the adapter from the list inside that layout. show sizes the
 * window to wrap its content, keeps the scrollbar visible for long lists and positions the window
 * from the anchor's on-screen coordinates, anchoring to the right edge in right-to-left layouts.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Drop down menu popup based on a {@link PopupWindow}.
 */
public class DropDownPopup
{

    protected View dropDownView;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    protected Context context;
    protected PopupWindow popupWindow;

    /**
     * Item count above which the scrollbar stops fading; with the default of 4, a list of five or
     * more items keeps its scrollbar shown.
     */
    private int scrollFadeThreshold = 4;

    public DropDownPopup(Context context)
    {
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(TVApplication.getInstance().getResources()));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Touch events reaching the window pass first through this interceptor, which is handed
        // the popup itself.
        popupWindow.setTouchInterceptor(new DismissOnTouchListener(this));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownView = inflater.inflate(AppResources.Layouts.actionbar_compat_dropdown_layout, null);
        dropDownView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = (ListView)dropDownView.findViewById(AppResources.Ids.dropdown_list);
        listView.setOnItemClickListener(itemClickListener);
        popupWindow.setContentView(dropDownView);
    }


    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }


    public void show(View anchorView){
        // Size and content are set again on every call, so each show starts from a wrap-content
        // window around the same dropdown view.
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(dropDownView);

        // Determine where the anchor view is on screen
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Keep the scroll bar visible for longer lists.
        if (listView.getAdapter() != null && listView.getAdapter().getCount() > scrollFadeThreshold) {
            listView.setScrollbarFadingEnabled(false);
        }

        popupWindow.setAnimationStyle(AppResources.Styles.ActionBarCompat_DropDown_Animations_Fade);
        // Top edge of the popup in screen pixels is the anchor's top plus its height, so the menu
        // opens just below it; an anchor at y=200 with height 48 gives 248.
        int yoff = location[1] + anchorView.getHeight();

        // In right-to-left layouts the popup is aligned to the right edge of the anchor view.
        if (LayoutDirectionHelper.getLayoutDirection(anchorView) == View.LAYOUT_DIRECTION_RTL)
        {
            // Gap between the anchor's right edge and the root view's right edge, used as the x
            // offset from the right; root width 1080, anchor x 900 and width 100 give 80.
            int menuWidth = anchorView.getRootView().getWidth() - (location[0] + anchorView.getWidth());
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT|Gravity.TOP, menuWidth, yoff);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP, location[0], yoff);
        }
    }

}
