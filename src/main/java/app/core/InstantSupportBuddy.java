/*
 * Represents one instant support session as a buddy list entry. createFromMessage builds it from a
 * query or creation response and reads the id and encrypted password once. update refreshes the
 * other fields from a later response for the same id. Both go through readFields, which copies the
 * parameters and turns four timestamp strings into epoch milliseconds. getDisplayName shows the
 * end customer's name or, if there is none, a formatted id, and caches that choice until the next
 * read.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InstantSupportBuddy
        implements BuddyListElement
{
    public int instantSupportId;
    public byte[] encryptedPassword;
    public int groupId;
    public String description;
    public String label;
    public byte[] encryptedLabel;
    public String waitingMessage;
    public String customApi;
    public int assignedAccountId;
    public int clientIdSupporter;
    public int clientIdCustomer;
    public byte state;
    public int creatorAccountId;
    public int creatorCompanyId;
    public String endCustomerEmail;
    public String endCustomerName;
    /**
     * The four time fields hold epoch milliseconds, or 0 when the response had an empty or
     * unparseable timestamp.
     */
    public long validUntil;
    public long createdAt;
    public long assignedAt;
    public long closedAt;
    private BuddyGroup connection;
    private boolean ready = false;

    /**
     * Cache for getDisplayName; readFields clears it so that a new customer name is picked up.
     */
    private String cachedName;

    @Override
    public String getDisplayName()
    {
        if (this.cachedName == null)
        {
            // With no customer name and id 1234567, the result is "s01-234-567".
            if (!ByteEncoder.isNullOrEmpty(this.endCustomerName))
            {
                this.cachedName = this.endCustomerName;
            }
            else
            {
                this.cachedName = formatId(this.instantSupportId);
            }
        }

        return this.cachedName;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("SupportId=").append(this.instantSupportId);
        b.append(" name=").append(this.endCustomerName);
        b.append(" dyngateID=").append(this.clientIdCustomer);
        return b.toString();
    }

    public void setReady(boolean isReady)
    {
        this.ready = isReady;
    }

    public void setConnection(BuddyGroup session)
    {
        this.connection = session;
    }

    /**
     * Copies every field except instantSupportId and encryptedPassword. Apart from the timestamps,
     * values are taken as returned, without checks.
     */
    private void readFields(BuddyCommand2 response)
    {
        this.groupId = response.getInt(MeetingParams.InstantSupportParam.GroupID).value;

        this.description = response.getNullTerminatedString(MeetingParams.InstantSupportParam.Description).value;
        this.waitingMessage = response.getNullTerminatedString(MeetingParams.InstantSupportParam.WaitingMessage).value;
        this.customApi = response.getNullTerminatedString(MeetingParams.InstantSupportParam.CustomAPI).value;

        this.assignedAccountId = response.getInt(MeetingParams.InstantSupportParam.AssignedAccountID).value;
        this.clientIdSupporter = response.getInt(MeetingParams.InstantSupportParam.ClientIDSupporter).value;
        this.clientIdCustomer = response.getInt(MeetingParams.InstantSupportParam.ClientIDCustomer).value;

        this.state = response.getByte(MeetingParams.InstantSupportParam.State).value;

        this.creatorAccountId = response.getInt(MeetingParams.InstantSupportParam.CreatorAccountID).value;
        this.creatorCompanyId = response.getInt(MeetingParams.InstantSupportParam.CreatorCompanyID).value;

        this.endCustomerEmail = response.getNullTerminatedString(MeetingParams.InstantSupportParam.EndCustomerEmail).value;
        this.endCustomerName = response.getNullTerminatedString(MeetingParams.InstantSupportParam.EndCustomerName).value;
        // Cleared because endCustomerName may have just changed; the next getDisplayName call
        // recomputes the name.
        this.cachedName = null;

        // Expects a four-digit year, month, day, a literal T, then hours, minutes and seconds. No
        // time zone is set, so the formatter's default zone applies. A new formatter is created on
        // each call, so none is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        try
        {
            Command3.StringParam timeStamp = response.getNullTerminatedString(MeetingParams.InstantSupportParam.ValidUntil);
            // An empty string means no time and gives 0. A malformed one is caught below and also
            // gives 0, so no parse error leaves readFields.
            if (timeStamp.length > 0)
            {
                Date parsedDate = dateFormat.parse(timeStamp.value);
                this.validUntil = parsedDate.getTime();
            }
            else
            {
                this.validUntil = 0L;
            }
        }
        catch (ParseException e)
        {
            this.validUntil = 0L;
        }

        // This block and the two after it apply the same rule to createdAt, assignedAt and
        // closedAt, each on its own, so one bad timestamp does not reset the others.
        try
        {
            Command3.StringParam timeStamp = response.getNullTerminatedString(MeetingParams.InstantSupportParam.CreatedAt);
            if (timeStamp.length > 0)
            {
                Date parsedDate = dateFormat.parse(timeStamp.value);
                this.createdAt = parsedDate.getTime();
            }
            else
            {
                this.createdAt = 0L;
            }
        }
        catch (ParseException e)
        {
            this.createdAt = 0L;
        }

        try
        {
            Command3.StringParam timeStamp = response.getNullTerminatedString(MeetingParams.InstantSupportParam.AssignedAt);
            if (timeStamp.length > 0)
            {
                Date parsedDate = dateFormat.parse(timeStamp.value);
                this.assignedAt = parsedDate.getTime();
            }
            else
            {
                this.assignedAt = 0L;
            }
        }
        catch (ParseException e)
        {
            this.assignedAt = 0L;
        }

        try
        {
            Command3.StringParam timeStamp = response.getNullTerminatedString(MeetingParams.InstantSupportParam.ClosedAt);
            if (timeStamp.length > 0)
            {
                Date parsedDate = dateFormat.parse(timeStamp.value);
                this.closedAt = parsedDate.getTime();
            }
            else
            {
                this.closedAt = 0L;
            }
        }
        catch (ParseException e)
        {
            this.closedAt = 0L;
        }
    }

    public void update(BuddyCommand2 response)
    {
        // A response for a different id is rejected without touching any field, so an entry only
        // takes data for its own session.
        if (this.instantSupportId != response.getInt(MeetingParams.InstantSupportParam.InstantSupportID).value)
        {
            Logging.error("InstantSupportBuddy", "Tried to update wrong instant support session!");
            return;
        }

        readFields(response);
    }

    public static InstantSupportBuddy createFromMessage(BuddyCommand2 response)
    {
        // Only the query and creation response types are accepted. Null or any other type is
        // logged and gives null, which callers must handle.
        if ((response == null) || ((response.initCommandType() != MeetingParams.QueryInstantSupportResponse) && (response.initCommandType() != MeetingParams.InstantSupportCreated)))
        {
            Logging.error("InstantSupportBuddy", "Failed to create buddy. Empty or wrong command type.");
            return null;
        }

        InstantSupportBuddy buddy = new InstantSupportBuddy();
        buddy.instantSupportId = response.getInt(MeetingParams.InstantSupportParam.InstantSupportID).value;
        // The id and encrypted password are read only here; update never changes them.
        buddy.encryptedPassword = response.getBytes(MeetingParams.InstantSupportParam.EncryptedPassword).value;
        buddy.readFields(response);
        return buddy;
    }

    // Formats the id as "sXX-XXX-XXX"
    public static final String formatId(int id)
    {
        // Zero-pads to at least eight digits, inserts dashes after the second and fifth digits,
        // and prefixes 's'. Longer ids keep all their digits; for example, 123456789 gives
        // "s12-345-6789".
        StringBuilder builder = new StringBuilder(String.format("%08d", new Object[] { Integer.valueOf(id) }));
        builder.insert(2, '-').insert(6, '-').insert(0, 's');
        return builder.toString();
    }
}
