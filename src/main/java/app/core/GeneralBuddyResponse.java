/*
 * Callback that turns a server response into a user-facing outcome. onResponse records the status;
 * on failure it builds a localized error text from a table of string ids, indexed by the error
 * number, plus up to three strings taken from the response. It then passes itself to the main
 * dispatch target. There, run executes the success runnable, or shows the error as a toast and
 * executes the failure runnable. run reads the status and message fields that onResponse last
 * stored.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.IllegalFormatException;

public class GeneralBuddyResponse
        implements Runnable, SessionState.ResponseCallback
{
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private SessionState.ResponseCallback.ResponseStatus status = SessionState.ResponseCallback.ResponseStatus.Undefined;
    private String message;
    /**
     * Indexed by server error number 0..66. The array length sets which numbers get a localized
     * text; any other number keeps the server's own message.
     */
    private static final int[] messageIds = new int[67];

    static {
        // Error 0 shares the text of error 1
        messageIds[0] = Resources2.Strings.IDS_BUDDY_SERVERERROR_1;

        messageIds[1] = Resources2.Strings.IDS_BUDDY_SERVERERROR_1;
        messageIds[2] = Resources2.Strings.IDS_BUDDY_SERVERERROR_2;
        messageIds[3] = Resources2.Strings.IDS_BUDDY_SERVERERROR_3;
        messageIds[4] = Resources2.Strings.IDS_BUDDY_SERVERERROR_4;
        messageIds[5] = Resources2.Strings.IDS_BUDDY_SERVERERROR_5;
        messageIds[6] = Resources2.Strings.IDS_BUDDY_SERVERERROR_6;
        messageIds[7] = Resources2.Strings.IDS_BUDDY_SERVERERROR_7;
        messageIds[8] = Resources2.Strings.IDS_BUDDY_SERVERERROR_8;
        messageIds[9] = Resources2.Strings.IDS_BUDDY_SERVERERROR_9;
        messageIds[10] = Resources2.Strings.IDS_BUDDY_SERVERERROR_10;
        messageIds[11] = Resources2.Strings.IDS_BUDDY_SERVERERROR_11;
        messageIds[12] = Resources2.Strings.IDS_BUDDY_SERVERERROR_12;
        messageIds[13] = Resources2.Strings.IDS_BUDDY_SERVERERROR_13;
        messageIds[14] = Resources2.Strings.IDS_BUDDY_SERVERERROR_14;
        messageIds[15] = Resources2.Strings.IDS_BUDDY_SERVERERROR_15;
        messageIds[16] = Resources2.Strings.IDS_BUDDY_SERVERERROR_16;
        messageIds[17] = Resources2.Strings.IDS_BUDDY_SERVERERROR_17;
        messageIds[18] = Resources2.Strings.IDS_BUDDY_SERVERERROR_18;
        messageIds[19] = Resources2.Strings.IDS_BUDDY_SERVERERROR_19;
        messageIds[20] = Resources2.Strings.IDS_BUDDY_SERVERERROR_20;
        messageIds[21] = Resources2.Strings.IDS_BUDDY_SERVERERROR_21;
        messageIds[22] = Resources2.Strings.IDS_BUDDY_SERVERERROR_22;
        messageIds[23] = Resources2.Strings.IDS_BUDDY_SERVERERROR_23;
        messageIds[24] = Resources2.Strings.IDS_BUDDY_SERVERERROR_24;
        messageIds[25] = Resources2.Strings.IDS_BUDDY_SERVERERROR_25;
        messageIds[26] = Resources2.Strings.IDS_BUDDY_SERVERERROR_26;
        messageIds[27] = Resources2.Strings.IDS_BUDDY_SERVERERROR_27;
        messageIds[28] = Resources2.Strings.IDS_BUDDY_SERVERERROR_28;
        messageIds[29] = Resources2.Strings.IDS_BUDDY_SERVERERROR_29;
        messageIds[30] = Resources2.Strings.IDS_BUDDY_SERVERERROR_30;
        messageIds[31] = Resources2.Strings.IDS_BUDDY_SERVERERROR_31;
        messageIds[32] = Resources2.Strings.IDS_BUDDY_SERVERERROR_32;
        messageIds[33] = Resources2.Strings.IDS_BUDDY_SERVERERROR_33;
        messageIds[34] = Resources2.Strings.IDS_BUDDY_SERVERERROR_34;
        messageIds[35] = Resources2.Strings.IDS_BUDDY_SERVERERROR_35;
        messageIds[36] = Resources2.Strings.IDS_BUDDY_SERVERERROR_36;
        messageIds[37] = Resources2.Strings.IDS_BUDDY_SERVERERROR_37;
        messageIds[38] = Resources2.Strings.IDS_BUDDY_SERVERERROR_38;
        messageIds[39] = Resources2.Strings.IDS_BUDDY_SERVERERROR_39;
        messageIds[40] = Resources2.Strings.IDS_BUDDY_SERVERERROR_40;
        messageIds[41] = Resources2.Strings.IDS_BUDDY_SERVERERROR_41;
        messageIds[42] = Resources2.Strings.IDS_BUDDY_SERVERERROR_42;
        messageIds[43] = Resources2.Strings.IDS_BUDDY_SERVERERROR_43;
        messageIds[44] = Resources2.Strings.IDS_BUDDY_SERVERERROR_44;
        messageIds[45] = Resources2.Strings.IDS_BUDDY_SERVERERROR_45;
        messageIds[46] = Resources2.Strings.IDS_BUDDY_SERVERERROR_46;
        messageIds[47] = Resources2.Strings.IDS_BUDDY_SERVERERROR_47;
        messageIds[48] = Resources2.Strings.IDS_BUDDY_SERVERERROR_48;
        messageIds[49] = Resources2.Strings.IDS_BUDDY_SERVERERROR_49;
        messageIds[50] = Resources2.Strings.IDS_BUDDY_SERVERERROR_50;
        messageIds[51] = Resources2.Strings.IDS_BUDDY_SERVERERROR_51;
        messageIds[52] = Resources2.Strings.IDS_BUDDY_SERVERERROR_52;
        messageIds[53] = Resources2.Strings.IDS_BUDDY_SERVERERROR_53;
        messageIds[54] = Resources2.Strings.IDS_BUDDY_SERVERERROR_54;
        messageIds[55] = Resources2.Strings.IDS_BUDDY_SERVERERROR_55;
        messageIds[56] = Resources2.Strings.IDS_BUDDY_SERVERERROR_56;
        messageIds[57] = Resources2.Strings.IDS_BUDDY_SERVERERROR_57;
        messageIds[58] = Resources2.Strings.IDS_BUDDY_SERVERERROR_58;
        messageIds[59] = Resources2.Strings.IDS_BUDDY_SERVERERROR_59;
        messageIds[60] = Resources2.Strings.IDS_BUDDY_SERVERERROR_60;
        messageIds[61] = Resources2.Strings.IDS_BUDDY_SERVERERROR_61;
        messageIds[62] = Resources2.Strings.IDS_BUDDY_SERVERERROR_62;

        // Error 63 shares the text of error 64
        messageIds[63] = Resources2.Strings.IDS_BUDDY_SERVERERROR_64;
        messageIds[64] = Resources2.Strings.IDS_BUDDY_SERVERERROR_64;
        messageIds[65] = Resources2.Strings.IDS_BUDDY_SERVERERROR_65;
        messageIds[66] = Resources2.Strings.IDS_BUDDY_SERVERERROR_66;
    }

    /**
     * With both runnables null, success does nothing and failure only shows the toast.
     */
    public GeneralBuddyResponse()
    {
        this.onSuccess = null;
        this.onFailure = null;
    }

    /**
     * Either runnable may be null and is then skipped. Both are run from run, which onResponse
     * passes to the main dispatch target, not on the calling thread.
     */
    public GeneralBuddyResponse(Runnable onSuccess, Runnable onFailure)
    {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onResponse(SessionState.ResponseCallback.ResponseStatus status, String message, int messageNr, BuddyCommand2 response)
    {
        this.status = status;
        // On Ok the message field is left as it was (null on a new instance), because run reads it
        // only on failure.
        if (status != SessionState.ResponseCallback.ResponseStatus.Ok)
        {
            // Only numbers that index the table get a formatted text; for example, messageNr 70 or
            // -1 keeps the server-supplied message.
            if ((messageNr >= 0) && (messageNr < messageIds.length))
            {
                // The response is read here without a null check, so it must be non-null for a
                // failure with a table number. Each optional string becomes null when the response
                // returns the EMPTY marker.
                Command3.StringParam stringParam = response.getNullTerminatedString(MeetingParams.ParameterKey.ResponseString1);
                String string1 = stringParam != Command3.StringParam.EMPTY ? stringParam.value : null;
                stringParam = response.getNullTerminatedString(MeetingParams.ParameterKey.ResponseString2);
                String string2 = stringParam != Command3.StringParam.EMPTY ? stringParam.value : null;
                stringParam = response.getNullTerminatedString(MeetingParams.ParameterKey.ResponseString3);
                String string3 = stringParam != Command3.StringParam.EMPTY ? stringParam.value : null;

                try
                {
                    // The same three strings are passed for every error number, so which of them
                    // appear depends only on the chosen resource text; for example, error 5
                    // formats IDS_BUDDY_SERVERERROR_5.
                    this.message = TVApplication.getInstance().getString(messageIds[messageNr], new Object[] { string1, string2, string3 });
                }
                catch (IllegalFormatException e)
                {
                    // A text whose format does not fit the arguments is logged with its number and
                    // replaced by the server's message, so the toast still has content.
                    Logging.error("GeneralBuddyResponse", "IllegalFormatException on message id " + messageNr);
                    this.message = message;
                }
            }
            else
            {
                this.message = message;
            }
        }
        // Every status is dispatched, so both the success and the failure path reach run.
        DispatchTarget.MAIN.dispatch(this);
    }

    @Override
    public void run()
    {
        // Any status other than Ok, including the initial Undefined, takes the failure branch.
        if (this.status == SessionState.ResponseCallback.ResponseStatus.Ok)
        {
            if (this.onSuccess != null) this.onSuccess.run();
        }
        else
        {
            // The toast is shown before onFailure runs.
            TVApplication.showToastMessage(this.message);
            if (this.onFailure != null) { this.onFailure.run();
            }
        }
    }
}
