/*
 * Popup list of the menu items that don't fit on the compat action bar. The constructor reads the
 * menu resource id from the current activity's action bar helper, parses that menu XML into
 * OverflowMenuItem rows in loadItems, and gives the rows to a dropdown adapter. setMenuId must
 * therefore have run on the activity before a popup is built. showAt sizes the window and places
 * it at the anchor's corner. A tap on a row goes through OverflowItemClickListener, which
 * dismisses the window and forwards the item to the activity.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OverflowMenuPopup
{
    public static final String tag = OverflowMenuPopup.class.getSimpleName();

    protected PopupWindow popupWindow;

    private ListView listView;
    protected Context context;
    protected View contentView;
    /**
     * Number of menu items that may stay on the bar. Every item after that many bar items goes
     * into the popup, unless it is marked to be shown always.
     */
    private int maxShownActions = 1;

    /**
     * Stays 0 when no activity is current. In that case loadItems adds nothing.
     */
    private int menuResId;
    /**
     * Filled only by loadItems, in document order.
     */
    private List<OverflowMenuItem> items = new ArrayList<OverflowMenuItem>();

    public OverflowMenuPopup(Context context)
    {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(TVApplication.getInstance().getResources()));
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchInterceptor(new app.core.DialogTouchListener(this));

        this.contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(app.core.AppResources.Layouts.actionbar_compat_overflow_layout, null);

        this.contentView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = (ListView) this.contentView
                .findViewById(app.core.AppResources.Ids.dropdown_list);

        this.popupWindow.setContentView(contentView);

        ActionBarBaseActivity main = (ActionBarBaseActivity) ActivityTracker.getInstance().getCurrentActivity();
        if (main != null)
        {
            // The id must be read here, before loadItems runs, because loadItems parses whatever
            // this field holds.
            menuResId = main.getActionBarHelper().menuId;
        }
        else
        {
            Logging.error(tag, "onCreate(): MainActivity is null");
        }

        loadItems();

        // The adapter is set after loadItems, so it is built from the filled list.
        listView.setAdapter(new ActionBarDropDownAdapter(this.context, items));
        listView.setOnItemClickListener(new OverflowItemClickListener(this));
    }

    public void showAt(View anchor)
    {
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.popupWindow.setContentView(contentView);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        this.popupWindow
                .setAnimationStyle(app.core.AppResources.Styles.ActionBarCompat_DropDown_Animations_Fade);

        // The offsets point at the anchor's bottom-right corner in screen pixels. For example, an
        // anchor at (600, 50) that is 48 by 56 gives (648, 106).
        int xOffset = location[0] + anchor.getWidth();
        int yOffset = location[1] + anchor.getHeight();
        
        // START|TOP is resolved against the anchor's layout direction, so the offsets are measured
        // from the correct screen edge in right-to-left layouts.
        int gravity = Gravity.getAbsoluteGravity(Gravity.START | Gravity.TOP,
                anchor.getLayoutDirection());
        popupWindow.showAtLocation(anchor, gravity, xOffset, yOffset);
    }

    private void loadItems()
    {
        // Counts the items kept on the bar so far. It also becomes the order value of each
        // overflow item.
        int actionCount = 0;

        XmlResourceParser parser = null;
        try
        {
            ActionBarBaseActivity main = (ActionBarBaseActivity)  ActivityTracker.getInstance().getCurrentActivity();
            if (main != null)
            {
                parser = main.getResources().getXml(menuResId);

                int eventType = parser.getEventType();
                boolean isDone = false;

                while (!isDone)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            // Only item tags are read. All other tags, and nesting, are ignored.
                            if (parser.getName().equals("item"))
                            {
                                int itemId = parser.getAttributeResourceValue(
                                        "http://schemas.android.com/apk/res/android", "id", 0);
                                if (itemId == 0)
                                {
                                    // An item without an android:id leaves the switch without
                                    // being added or counted.
                                    break;
                                }

                                // -2 is the default when no title is given. getString then throws
                                // Resources.NotFoundException, and loading stops with the items
                                // gathered so far.
                                int titleID = parser.getAttributeResourceValue(
                                        "http://schemas.android.com/apk/res/android", "title", -2);

                                int showAsAction = parser.getAttributeIntValue(
                                        "http://schemas.android.com/apk/res/android", "showAsAction", -1);
                                // SHOW_AS_ACTION_ALWAYS keeps an item on the bar. IF_ROOM (1) or
                                // IF_ROOM+WITH_TEXT (5) keeps it there only while fewer than
                                // maxShownActions items are on the bar. Anything else, including a
                                // missing attribute (-1), sends it to the overflow. With
                                // maxShownActions 1, a first ifRoom item stays and raises
                                // actionCount to 1, so a second ifRoom item is added here.
                                if (showAsAction != MenuItem.SHOW_AS_ACTION_ALWAYS
                                        && (actionCount >= maxShownActions
                                            || showAsAction != MenuItem.SHOW_AS_ACTION_IF_ROOM && showAsAction != MenuItem.SHOW_AS_ACTION_IF_ROOM
                                                    + MenuItem.SHOW_AS_ACTION_WITH_TEXT))
                                {
                                    //Item will be shown as part of overflow
                                    items.add(new OverflowMenuItem(null, itemId, actionCount,
                                            context.getResources().getString(titleID)));
                                }
                                else
                                {
                                    actionCount++;
                                }
                            }
                            break;

                        case XmlPullParser.END_DOCUMENT:
                            isDone = true;

                            break;
                    }
                    // The parser is advanced after each event, including the ones that are
                    // ignored. END_DOCUMENT sets isDone so the loop ends.
                    eventType = parser.next();
                }
            }
            else
            {
                Logging.error(tag,
                        "getMoreMenu(): MainActivity is null");
            }
        }
        catch (XmlPullParserException e)
        {
            // Parse and I/O failures are only logged. Items added before the failure stay in the
            // list.
            Logging.error(tag,
                    "getMoreMenu(): XmlPullParserException");
        }
        catch (IOException e)
        {
            Logging.error(tag,
                    "getMoreMenu(): IOException");
        }
        catch (Resources.NotFoundException e)
        {
            Logging.error(tag,
                    "getMoreMenu(): Ressource NotFoundException");
        }
        finally
        {
            if (parser != null)
            {
                // The parser is closed on every path out of the try block.
                parser.close();
            }
        }
    }
}
