/*
 * Builds and shows, on each click, a dropdown popup listing the chat widget's send targets under
 * its partners button. It reuses the widget's current PopupListAdapter, which
 * WidgetChat.updateSelection creates before it installs this listener. Item clicks go to a
 * PopupItemClickListener, which gets the list and the popup it needs.
 */
package app.core;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnevan.corelib.logging.Logging;

class PopupClickListener implements View.OnClickListener {
    final WidgetChat chat;

    PopupClickListener(WidgetChat searchHost) {
        this.chat = searchHost;
    }

    @Override
    public void onClick(View view) {
        // WidgetChat.onDestroy sets the context to null, so a click after that only logs.
        if (this.chat.context == null) {
            Logging.error("WidgetChat", "onClick: context is null");
            return;
        }

        Resources resources = this.chat.context.getResources();
        if (resources == null) {
            Logging.error("WidgetChat", "onClick: resources is null");
            return;
        }

        ListView listView = (ListView) LayoutInflater.from(this.chat.context).inflate(AppResources.LayoutIds.layout_popup_listview, null);
        listView.setAdapter(this.chat.popupList);

        int width = (int) resources.getDimension(AppResources.DimenIds.meeting_widget_popup_listview_width);
        int height = (int) resources.getDimension(AppResources.DimenIds.meeting_widget_popup_listview_item_height);
        int count = this.chat.popupList.getCount();
        // The popup shows at most four rows. For example, seven entries at 40 px each give a
        // height of 160 px, and the rest of the list scrolls.
        int height2 = (count > 4 ? 4 : count) * height;
        PopupWindow popupWindow = new PopupWindow(listView, width, height2);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(this.chat.context.getResources().getDrawable(AppResources.DrawableIds.widget_popup_frame_background));

        listView.setOnItemClickListener(new PopupItemClickListener(this, listView, popupWindow));
        // The negative x offset shifts the popup left of the button's left edge, and the y offset
        // moves it down.
        popupWindow.showAsDropDown(this.chat.partnersButton, -((int) resources.getDimension(AppResources.DimenIds.meeting_widget_popup_offset_x)), ((int) resources.getDimension(AppResources.DimenIds.meeting_widget_popup_offset_y)));
    }
}
