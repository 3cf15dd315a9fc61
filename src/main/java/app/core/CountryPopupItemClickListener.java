/*
 * Handles a tap in the country popup list. It records the tapped position on the shared widget,
 * looks up the participant at that position in the list from the meeting manager, then hides the
 * widget and dismisses the popup.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

class CountryPopupItemClickListener implements AdapterView.OnItemClickListener
{
    final ParticipantPopupClickListener listener;
    final PopupWindow popup;

    CountryPopupItemClickListener(ParticipantPopupClickListener participantPopupClickListener, PopupWindow popup)
    {
        this.listener = participantPopupClickListener;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The position is used directly as an index into conf.participants, so the adapter order
        // must match that list.
        listener.widget.selectedIndex = position;
        ConferenceDetails conf = listener.meetingManager.getCountryInfoList();
        listener.widget.selectedParticipant = conf.participants.get(listener.widget.selectedIndex);
        listener.widget.onHide();
        popup.dismiss();
    }
}
