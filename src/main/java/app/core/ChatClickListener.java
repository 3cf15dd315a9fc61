/*
 * Opens the chat widget for the participant whose row was clicked. The clicked view's tag supplies
 * the SessionKey. The participant must be known to FileTransferManager and must differ from
 * SessionManager.sessionId. Only then is the chat widget fetched from SessionListeners, asked to
 * select the participant and brought to the front. Each failing step only logs an error and
 * changes nothing.
 */
package app.core;

import android.view.View;

import com.ixnevan.corelib.logging.Logging;

class ChatClickListener implements View.OnClickListener {

    final ParticipantListAdapter owner;

    /* construction */

    ChatClickListener(ParticipantListAdapter own) {
        owner = own;
    }

    /* Overridden from View.OnClickListener */

    @Override
    public void onClick(View v) {
        // The view tag must hold a SessionKey. Any other tag type throws a
        // ClassCastException here.
        SessionKey id = (SessionKey) v.getTag();

        ParticipantInfoHolder holder =
            FileTransferManager.getInstance().getParticipant(id);
        // Both conditions are checked again in the else branch, only to pick which error to log.
        if (holder != null && !SessionManager.sessionId.isSameAs(id)) {
            SessionListeners wm = SessionListeners.getInstance();
            WidgetChat chat = (WidgetChat) wm.getWidget(FeatureType.WIDGET_CHAT, true);

            if (chat != null) {
                if (chat.selectParticipant(id)) {

                    // The widget is shown only after selection succeeds, so a failed selection
                    // leaves the current widget in front.
                    wm.selectWidget(FeatureType.WIDGET_CHAT);
                }
                else {
                    Logging.error("ParticipantEntryListAdapter", "OnChatClicked: select participant failed");
                }
            }
            else {
                Logging.error("ParticipantEntryListAdapter", "OnChatClicked: chat not found");
            }
        }
        else {
            if (holder == null) {
                Logging.error("ParticipantEntryListAdapter", "OnChatClicked: unknown participant");
            }
            else if (SessionManager.sessionId.isSameAs(id)) {
                Logging.error("ParticipantEntryListAdapter", "OnChatClicked: select own id");
            }
        }
    }

}
