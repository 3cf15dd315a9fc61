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
                participantLabel = resources.getString(AppResources.Strings.meeting_participant);
                allOrganizersLabel = resources.getString(AppResources.Strings.meeting_all_organizers);
                allParticipantsLabel = resources.getString(AppResources.Strings.meeting_all);
                youLabel = resources.getString(AppResources.Strings.meeting_you);
                toLabel = resources.getString(AppResources.Strings.chat_to_partner);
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
