/*
 * On click, builds a drop-down list of the given participants in a focusable PopupWindow anchored
 * below the widget's countryButton. A new PopupListAdapter is stored on the widget, the widget's
 * selectedIndex is restored if set, and the window is sized from dimension resources.
 */
package app.core;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.core.AppResources.DimenIds;
import app.core.AppResources.DrawableIds;
import app.core.AppResources.LayoutIds;

import com.ixnevan.corelib.logging.Logging;

import java.util.List;

class ParticipantPopupClickListener implements View.OnClickListener {
    final WidgetConference widget;
    final List participants;
    final MeetingManager meetingManager;

    ParticipantPopupClickListener(WidgetConference widget, List participants, MeetingManager meetingManager) {
        super();
        this.widget = widget;
        this.participants = participants;
        this.meetingManager = meetingManager;
    }

    @Override
    public void onClick(View view) {
        ListView listView = (ListView) LayoutInflater.from(this.widget.context).inflate(LayoutIds.layout_popup_listview, null);
        // Replaces any adapter left from an earlier click, so the widget's popupAdapter refers to
        // the newest popup's list.
        this.widget.popupAdapter = new PopupListAdapter(this.widget.context, this.participants);
        listView.setAdapter(this.widget.popupAdapter);
        // A negative index means nothing is selected, so there is neither highlight nor scroll.
        if (this.widget.selectedIndex > -1) {
            this.widget.popupAdapter.setSelectedIndex(this.widget.selectedIndex);
            listView.setSelection(this.widget.selectedIndex);
        }
        Resources resources = this.widget.context.getResources();
        if (resources == null) {
            Logging.error("WidgetConference", "updateParticipants: resources are null");
            // The adapter is already on the list at this point, but no window is shown.
            return;
        }
        int i = (int) resources.getDimension(DimenIds.meeting_widget_popup_listview_width);
        int j = (int) resources.getDimension(DimenIds.meeting_widget_popup_listview_item_height);
        int k = this.widget.popupAdapter.getCount();
        // the popup is at most four rows high
        int l = k > 4 ? 4 : k;
        // Height is visible rows times row height; for example 7 participants and a 48 px row give
        // 4 × 48 = 192 px, and no participants give a zero-height window.
        int i1 = l * j;
        PopupWindow popupWindow = new PopupWindow(listView, i, i1);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(resources.getDrawable(DrawableIds.widget_popup_frame_background));
        listView.setOnItemClickListener(new CountryPopupItemClickListener(this, popupWindow));
        int i2 = (int) resources.getDimension(DimenIds.meeting_widget_popup_offset_x);
        int i3 = (int) resources.getDimension(DimenIds.meeting_widget_popup_offset_y);
        // The x offset is negated, so the popup moves left of the button's left edge by
        // meeting_widget_popup_offset_x, and down by the y offset.
        popupWindow.showAsDropDown(this.widget.countryButton, -i2, i3);
    }
}
