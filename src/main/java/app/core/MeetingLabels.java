package app.core;

import android.content.Context;
import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;

public class MeetingLabels {

    /**
     * A null context keeps the English defaults and logs nothing. Null resources keep them too but
     * log an error.
     */
    public static void loadLabels(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                participantLabel = resources.getString(MeetingResources.StringResource.meeting_participant);
                allOrganizersLabel = resources.getString(MeetingResources.StringResource.meeting_all_organizers);
                allParticipantsLabel = resources.getString(MeetingResources.StringResource.meeting_all);
                youLabel = resources.getString(MeetingResources.StringResource.meeting_you);
                toLabel = resources.getString(MeetingResources.StringResource.chat_to_partner);
            } else {
                Logging.error("info", "ressources are null");
            }
        }
    }

    /**
     * Used until loadLabels succeeds, and kept if it never runs.
     */
    public static String participantLabel = "participant";
    public static String allOrganizersLabel = "all organizers";
    public static String allParticipantsLabel = "All participants";
    public static String youLabel = "you";
    public static String toLabel = "to";

}
