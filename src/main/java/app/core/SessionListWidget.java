/*
 * Toolbar widget that shows meeting participants in a ListView and rebuilds the whole adapter on
 * each update. onAttach inflates the layout and finds the list; onUpdate gathers presenters, then
 * organizers, then spectators or a single entry, and binds them; onDestroy detaches the adapter
 * and view. Changes to the multichat or see-all setting and every participant event trigger a full
 * rebuild.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.core.SessionTypes.MeetingSetting;
import app.core.ParticipantFlags.ParticipantType;
import app.core.AppResources.LayoutIds;
import app.core.AppResources.ViewIds;

import com.ixnevan.corelib.logging.Logging;

public class SessionListWidget extends ToolbarWidget {
    private ListView listView;
    private Context context;

    protected SessionListWidget() {
        super(FeatureType.WIDGET_SESSIONLIST);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        // With a null activity nothing is inflated and setCreated is never called.
        if (this.context == null) {
            Logging.error("WidgetSessionList", "inflateView: context is null");
            return;
        }
        View view = activity.getLayoutInflater().inflate(LayoutIds.widget_sessionlist, null);
        attachView(view);
        this.listView = (ListView) view.findViewById(ViewIds.widget_sessionlist_participant_list);
        // Marked created only after the view is attached and the list looked up.
        setCreated(true);
    }

    @Override
    public void onUpdate() {
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        ParticipantList participants = new ParticipantList();
        ParticipantList presenters = fileTransferManager.getParticipantIdsByType(ParticipantType.ParticipantType_PRESENTER);
        // Each group is sorted on its own before being appended, so presenters precede organizers
        // whatever the order within each group.
        presenters.sort();
        participants.addAll(presenters);
        ParticipantList organizers = fileTransferManager.getParticipantIdsByType(ParticipantType.ParticipantType_ORGANIZER);
        organizers.sort();
        participants.addAll(organizers);
        if (fileTransferManager.getMeetingSettingsState(MeetingSetting.MeetingSetting_SEE_ALL_ALLOWED)) {
            ParticipantList spectators = fileTransferManager.getParticipantIdsByType(ParticipantType.ParticipantType_SPECTATOR);
            spectators.sort();
            participants.addAll(spectators);
        } else {
            // Without see-all, spectators are left out and only SessionManager.sessionId is
            // appended in their place.
            participants.addParticipant(SessionManager.sessionId);
        }
        ParticipantListAdapter participantListAdapter = new ParticipantListAdapter(this.context, participants);
        // Before onAttach or after onDestroy the list is null; the adapter is then built but
        // discarded and an error logged.
        if (this.listView != null) {
            this.listView.setAdapter(participantListAdapter);
        } else {
            Logging.error("WidgetSessionList", "updateParticipants: listview is null");
        }
    }

    @Override
    public void onHide() {
    }

    public void onMeetingSettingChanged(MeetingSetting type, boolean enabled) {
        // Only the multichat and see-all settings refresh the list; every other setting is logged
        // as unhandled.
        switch (type) {
            default:
                Logging.error("WidgetSessionList", "handleMeetingSettingChange: unhandled setting: " + type);
                return;
            case MeetingSetting_MULTICHAT_ALLOWED:
            case MeetingSetting_SEE_ALL_ALLOWED:
                onUpdate();
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the widget's references to the activity's list and
        // context.
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        this.listView = null;
        this.context = null;
        attachView((View) null);
    }

    public void onParticipantEvent(SessionKey sessionKey) {
        onUpdate();
    }
}
