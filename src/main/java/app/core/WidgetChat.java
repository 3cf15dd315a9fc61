/*
 * Chat panel of the meeting toolbar: it builds the chat targets from the session's participants,
 * lets the user pick one from a popup, sends typed text to that target and shows sent and received
 * lines with a time and a color. onAttach inflates the views and prints messages that were queued
 * before the widget was created. onUpdate rebuilds the entries map from FileTransferManager, and
 * updateSelection turns that map into an ordered PopupListAdapter and picks the send target;
 * participant events run both, in that order. selectEntry keeps selectedKey, selectedEntry and the
 * adapter index in step, and onSendClicked sends to selectedEntry. onDestroy drops the view
 * references, after which the null checks make the UI methods return early.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WidgetChat extends ToolbarWidget {
    /**
     * Taken from the container view in onAttach and set to null in onDestroy. Most methods treat
     * null as not attached and return early.
     */
    Context context;
    TextView contentView;
    ScrollView scrollView;
    /**
     * Shown only when the popup offers more than one target. It is package-visible so
     * PopupClickListener can anchor the dropdown to it.
     */
    ImageButton partnersButton;
    private Button sendButton;
    private EditText messageEdit;

    /**
     * Chooses the text color in printMessage: own lines use ownTextColor and received lines use
     * receivedTextColor.
     */
    public enum MessageType {
        OWN_MESSAGE,
        RECEIVED_MESSAGE
    }
    private int ownTextColor;
    private int receivedTextColor;
    /**
     * Wanted enabled state, set by setShown. It is kept across onDestroy and applied in onAttach
     * through setEnabled.
     */
    private boolean visible2 = true;
    /**
     * True only when both the see-all and multichat meeting settings are on. It gates the
     * all-participants entry in the popup.
     */
    private boolean allEntryEnabled = true;
    /**
     * Never assigned elsewhere in this class, so organizer entries are always listed.
     */
    private boolean sortOrganizers = true;
    /**
     * Set by updateSelection when the popup offers more than one target. appendMessage then names
     * the recipient in received headers.
     */
    private boolean hasMultipleSelection = false;
    /**
     * Copied from allEntryEnabled in updateSettings. When it is false, single spectator entries
     * are left out of the popup.
     */
    private boolean sortParticipants = true;
    /**
     * Set once a message is sent or received and reset only by onDestroy. While it is true,
     * setStreamType keeps the widget visible for stream types that would otherwise hide it.
     */
    private boolean messageSent = false;
    /**
     * Current send target, looked up from entries by selectedKey in selectEntry. onSendClicked
     * refuses to send while it is null.
     */
    private ParticipantList selectedEntry = null;
    private CharSequence selectedKey = "";
    /**
     * Maps a display key to its target list and is rebuilt from scratch by onUpdate. Keys are
     * either labels or names made unique by makeUniqueKey.
     */
    private final Map<String, ParticipantList> entries = new HashMap();
    /**
     * Paired by index with pendingSenders. Despite the names, this list holds the header line and
     * pendingSenders holds the message text, for chats received before the widget was created.
     */
    private final List<String> pendingMessages = new LinkedList();
    private final List<String> pendingSenders = new LinkedList();
    /**
     * Rebuilt by every updateSelection and null until the first run. selectParticipant and
     * PopupClickListener depend on it being set.
     */
    PopupListAdapter popupList = null;
    private final View.OnClickListener sendClickListener = new SendClickListener(this);

    WidgetChat() {
        super(FeatureType.WIDGET_CHAT);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity == null) {
            Logging.error("WidgetChat", "inflateView: activity is null");
            return;
        }
        // Labels are loaded first because onUpdate, updateSelection and makeUniqueKey read them.
        MeetingLabels.loadLabels(activity);
        View view = activity.findViewById(AppResources.ViewIds.meeting_session_widget_container_frame_layout);
        if (view == null) {
            Logging.error("WidgetChat", "WidgetChat: layout is null");
            return;
        }
        this.context = view.getContext();
        if (this.context == null) {
            Logging.error("WidgetChat", "WidgetChat: context is null");
            return;
        }
        // Inflated with no parent; the view is passed to the base class through attachView.
        View inflate = LayoutInflater.from(this.context).inflate(AppResources.LayoutIds.widget_chat, null);
        if (inflate == null) {
            Logging.error("WidgetChat", "WidgetChat: infalte failed");
            return;
        }
        attachView(inflate);
        this.messageEdit = (EditText) inflate.findViewById(AppResources.ViewIds.widget_chat_message_text);
        this.contentView = (TextView) inflate.findViewById(AppResources.ViewIds.widget_chat_text_content);
        this.partnersButton = (ImageButton) inflate.findViewById(AppResources.ViewIds.widget_chat_button_partners);
        this.scrollView = (ScrollView) inflate.findViewById(AppResources.ViewIds.textScrollView);
        this.sendButton = (Button) inflate.findViewById(AppResources.ViewIds.widget_chat_text_send);
        this.sendButton.setOnClickListener(this.sendClickListener);
        this.messageEdit.setOnEditorActionListener(new ChatEditorActionListener(this));
        // Colors must be loaded before queued messages are printed, because printMessage reads
        // them.
        loadColors(this.context.getResources());
        processPendingMessages();
        // The state can only be applied now, because setEnabled does nothing while sendButton is
        // null.
        setEnabled(this.visible2);
        // Marked created last, so appendMessage keeps queueing until the views above exist.
        setCreated(true);
    }

    private void loadColors(Resources resources) {
        this.ownTextColor = resources.getColor(AppResources.ColorIds.color_widget_chat_own_text_color);
        this.receivedTextColor = resources.getColor(AppResources.ColorIds.color_widget_chat_received_text_color);
    }

    private void processPendingMessages() {
        int size = this.pendingMessages.size();
        // appendMessage fills both queues together. If their sizes differ, nothing is printed and
        // both queues are kept.
        if (size == this.pendingSenders.size()) {
            for (int i = 0; i < size; i++) {
                // The queued header becomes the line prefix and the queued text the body, and
                // every line is shown as received.
                printMessage(this.pendingMessages.get(i), MessageType.RECEIVED_MESSAGE, this.pendingSenders.get(i));
            }
            this.pendingMessages.clear();
            this.pendingSenders.clear();
        } else {
            Logging.error("WidgetChat", "processPendingMessages: inconsistent pending message count");
        }
        if (size == 0) {
            Logging.info("WidgetChat", "no pendig messages");
        }
    }

    @Override
    public void onUpdate() {
        if (this.context == null) {
            Logging.error("WidgetChat", "updateParticipants: invalid state");
            return;
        }
        // Entries are rebuilt from scratch, so keys made unique in an earlier pass are not kept.
        // The popup itself changes only when updateSelection runs.
        this.entries.clear();
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        List<SessionKey> participants = fileTransferManager.getAllParticipants().getParticipants();
        SessionKey sessionKey = SessionManager.sessionId;
        List<SessionKey> linkedList = new LinkedList();
        List linkedList2 = new LinkedList();
        List linkedList3 = new LinkedList();
        for (final SessionKey sessionKey2 : participants) {
            ParticipantInfoHolder participant = fileTransferManager.getParticipant(sessionKey2);
            // The own session is left out of every entry, so the user can never pick themself as a
            // target.
            if (participant == null || sessionKey.isSameAs(sessionKey2)) {
                if (participant == null) {
                    Logging.error("WidgetChat", "updateState: participant not found: " + sessionKey2);
                }
            } else {
                final ParticipantProperties participantInfo = participant.getParticipantInfo();
                if (participantInfo.isValid()) {
                    // Spectators become single participant entries. Organizers and presenters
                    // share one list and become organizer entries.
                    if (participantInfo.type == ParticipantFlags.ParticipantType.ParticipantType_SPECTATOR) {
                        linkedList2.add(sessionKey2);
                    } else if (participantInfo.type.isOrganizer()) {
                        linkedList.add(sessionKey2);
                    } else if (participantInfo.type.isPresenter()) {
                        linkedList.add(sessionKey2);
                    } else {
                        Logging.error("WidgetChat", "updateState: unknown participant type");
                    }
                    // Every valid participant other than the own session joins the
                    // all-participants list, including one of unknown type.
                    linkedList3.add(sessionKey2);
                } else {
                    Logging.error("WidgetChat", "updateState: invalid properties: " + sessionKey2);
                }
            }
        }
        // Put in the map first, so a participant whose name equals this label gets a numbered key
        // from makeUniqueKey.
        this.entries.put(MeetingLabels.allParticipantsLabel, new ParticipantList(ParticipantList.EntryType.ENTRY_ALL, linkedList3));
        if (linkedList.size() > 0) {
            for (SessionKey sessionKey3 : linkedList) {
                ParticipantInfoHolder participant2 = fileTransferManager.getParticipant(sessionKey3);
                if (participant2 != null) {
                    ParticipantProperties participantInfo2 = participant2.getParticipantInfo();
                    ParticipantList participantList = new ParticipantList(ParticipantList.EntryType.ENTRY_ORGANIZER);
                    participantList.addParticipant(sessionKey3);
                    // The key is the display name made unique; for example, two organizers called
                    // Ann get the keys "Ann" and "Ann(2)".
                    this.entries.put(makeUniqueKey(participantInfo2.name), participantList);
                }
            }
            // The group entry for all organizers is added only when there are at least two; it
            // holds the shared organizer list.
            if (linkedList.size() > 1) {
                this.entries.put(MeetingLabels.allOrganizersLabel, new ParticipantList(ParticipantList.EntryType.ENTRY_ORGANIZER, linkedList));
            }
        } else {
            Logging.error("WidgetChat", "updateState: no organizer found");
        }
        if (linkedList2.size() > 0) {
            for (SessionKey sessionKey4 : (List<SessionKey>) linkedList2) {
                ParticipantInfoHolder participantWrapper = fileTransferManager.getParticipant(sessionKey4);
                if (participantWrapper != null) {
                    ParticipantProperties participantInfo3 = participantWrapper.getParticipantInfo();
                    ParticipantList participantList2 = new ParticipantList(ParticipantList.EntryType.ENTRY_PARTICIPANT);
                    participantList2.addParticipant(sessionKey4);
                    this.entries.put(makeUniqueKey(participantInfo3.name), participantList2);
                }
            }
            // The early return skips the no-spectators log line below.
            return;
        }
        Logging.info("WidgetChat", "updateState: no spectators found");
    }

    @Override
    public void onHide() {
        updateSelection();
    }

    @Override
    public boolean animateVisibility(boolean z) {
        // Hiding the widget also hides the soft keyboard tied to the message field; showing it
        // leaves the keyboard alone.
        if (!z) {
            hideSoftKeyboard();
        }
        return super.animateVisibility(z);
    }

    @Override
    public boolean setEnabled(boolean z) {
        // Returns false with no effect when the state is unchanged or the views are not attached
        // yet; onAttach applies the state later.
        if (isEnabled() == z || this.sendButton == null) {
            return false;
        }
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so a disabled send button keeps its layout
        // space.
        int visibility = 4;
        if (z) {
            visibility = 0;

        }

        this.sendButton.setVisibility(visibility);
        super.setEnabled(z);
        return true;
    }

    private boolean isMessageSent() {
        return this.messageSent;
    }

    public boolean setShown(boolean z) {
        boolean z3 = true;
        // Records the wanted state, then applies it to the chat widget registered with
        // SessionListeners, which may be this instance.
        if (this.visible2 == z) {
            return false;
        }
        this.visible2 = z;
        WidgetChat searchHost = (WidgetChat) SessionListeners.getInstance().getWidget(FeatureType.WIDGET_CHAT);
        if (searchHost != null) {
            // The result is true when no chat widget is registered; otherwise it is what
            // setEnabled reports, which is false when nothing changed.
            z3 = searchHost.setEnabled(this.visible2);
        }
        return z3;
    }

    public boolean setStreamType(int i) {
        updateSettings();
        SessionListeners sessionListeners = SessionListeners.getInstance();
        boolean z = false;
        // Stream types 2 and 3 show and enable the chat. Any other type disables it and hides it,
        // unless a message was already sent or received.
        switch (i) {
            case 2:
            case 3:
                z = true;
                break;
        }
        setShown(z);
        if (z) {
            setVisible(z);
        } else {
            setVisible(isMessageSent());
        }
        // The session list widget is refreshed only if it has been created.
        ToolbarWidget widget = sessionListeners.getWidget(FeatureType.WIDGET_SESSIONLIST);
        if (widget != null && widget.isCreated()) {
            widget.onUpdate();
        }
        // Always returns false, whatever changed.
        return false;
    }

    public boolean selectParticipant(SessionKey sessionKey) {
        if (this.popupList != null) {
            for (Map.Entry<String, ParticipantList> next : this.entries.entrySet()) {
                ParticipantList participantList = next.getValue();
                // Only single-member entries other than the all entry match, so group entries are
                // never picked for one participant.
                if (participantList.contains(sessionKey) && participantList.size() == 1 && participantList.getType() != ParticipantList.EntryType.ENTRY_ALL) {
                    CharSequence key = next.getKey();
                    int indexOf = this.popupList.indexOf(key);
                    // A matching entry may be missing from the popup, for example a spectator
                    // while sortParticipants is false. The loop then goes on, and false is
                    // returned if nothing else matches.
                    if (indexOf > -1) {
                        selectEntry(key, indexOf);
                        return true;
                    }
                }
            }
        } else {
            Logging.error("WidgetChat", "selectParticipant: PopupList invalid");
        }
        return false;
    }

    /**
     * Keeps the key, the target list and the adapter highlight in step, and updates the send
     * button text. popupList must be non-null here.
     */
    void selectEntry(CharSequence charSequence, int i) {
        this.selectedKey = charSequence;
        this.selectedEntry = this.entries.get(this.selectedKey);
        this.popupList.setSelectedIndex(i);
        updateSendLabel(this.selectedKey.toString());
    }

    private void hideSoftKeyboard() {
        if (this.context == null || this.messageEdit == null) {
            Logging.error("WidgetChat", "hideSoftKeyboard: invalid state");
        } else {
            ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
        }
    }

    private void updateSelection() {
        if (this.context == null) {
            Logging.error("WidgetChat", "updateSelection: invalid state");
            return;
        }
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        // Buckets, in order: single organizers that are not presenters, single presenters,
        // spectator keys, the all-participants key, and the final popup order.
        List linkedList = new LinkedList();
        List arrayList = new LinkedList();
        List<String> arrayList2 = new LinkedList();
        List<String> arrayList3 = new LinkedList();
        List<CharSequence> arrayList4 = new LinkedList();
        int i = 0;
        for (Map.Entry<String, ParticipantList> entry : this.entries.entrySet()) {
            // Sorts each key into a bucket by entry type. HashMap iteration order is unspecified,
            // so the popup order is set afterwards.
            switch (entry.getValue().getType()) {
                case ENTRY_ORGANIZER:
                    ParticipantList participantList = entry.getValue();
                    // Only one-member organizer entries are listed by key. The group entry is
                    // skipped here and added below by label when at least two single entries were
                    // found.
                    if (participantList.size() == 1) {
                        ParticipantProperties participantProperties = fileTransferManager.getParticipantProperties(participantList.getParticipant(0));
                        if (participantProperties != null) {
                            if (participantProperties.type.isPresenter()) {
                                arrayList.add(entry.getKey());
                            } else {
                                linkedList.add(entry.getKey());
                            }
                        } else {
                            Logging.error("WidgetChat", "updateSpinner: properties not found");
                        }
                    } else if (participantList.isEmpty()) {
                        Logging.error("WidgetChat", "updateSpinner: entry is empty");
                    }
                    if (participantList.size() > 1) {
                        Logging.error("WidgetChat", "updateSpinner: list larger than excpeted");
                        break;
                    } else {
                        break;
                    }
                case ENTRY_PARTICIPANT:
                    // Participant keys equal to the all-organizers label are not listed.
                    if (!((String) entry.getKey()).equals(MeetingLabels.allOrganizersLabel)) {
                        arrayList3.add(entry.getKey());
                        break;
                    } else {
                        Logging.info("WidgetChat", "all organizer string found in participant entry");
                        break;
                    }
                case ENTRY_ALL:
                    // Remembers how many participants the all entry holds; the entry is offered
                    // only when there are at least two.
                    i = entry.getValue().size();
                    arrayList2.add(entry.getKey());
                    break;
            }
        }
        // The all-organizers label heads the list when there are at least two single organizer or
        // presenter entries, for example one organizer and one presenter.
        if (linkedList.size() + arrayList.size() > 1) {
            arrayList4.add(MeetingLabels.allOrganizersLabel);
        }

        if(allEntryEnabled && i > 1) {
            arrayList4.addAll(arrayList2);
        }

        // Presenters keep map order and come before the other organizers, which are sorted
        // ignoring case.
        if(sortOrganizers) {
            Collections.sort(linkedList, String.CASE_INSENSITIVE_ORDER);
            arrayList4.addAll(arrayList);
            arrayList4.addAll(linkedList);
        }

        // When the all entry is not allowed, spectator entries are dropped, so only organizers can
        // be chosen.
        if(sortParticipants) {
            Collections.sort(arrayList3, String.CASE_INSENSITIVE_ORDER);
            arrayList4.addAll(arrayList3);
        }

        // Example: with organizers Bob and al, presenter Cy, two spectators and both settings on,
        // the list reads All organizers, All participants, Cy, al, Bob, then the spectators.
        this.popupList = new PopupListAdapter(this.context, arrayList4);
        int indexOf = this.popupList.indexOf(this.selectedKey);
        if (indexOf > -1) {
            this.popupList.setSelectedIndex(indexOf);
        }

        this.partnersButton.setOnClickListener(new PopupClickListener(this));
        // With items, the first entry becomes the send target, and the partners button appears
        // only if there is a choice. With no items, the selection and the button stay as they
        // were.
        if (arrayList4.size() > 0) {
            selectEntry(arrayList4.get(0), 0);
            if (arrayList4.size() > 1) {
                this.partnersButton.setVisibility(View.VISIBLE);
                this.hasMultipleSelection = true;
                return;
            }
            this.partnersButton.setVisibility(View.INVISIBLE);
            this.hasMultipleSelection = false;
        }
    }

    private void updateSettings() {
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        boolean isMeetingSettingEnabled = fileTransferManager.getMeetingSettingsState(SessionTypes.MeetingSetting.MeetingSetting_SEE_ALL_ALLOWED);
        boolean isMeetingSettingEnabled2 = fileTransferManager.getMeetingSettingsState(SessionTypes.MeetingSetting.MeetingSetting_MULTICHAT_ALLOWED);
        // The all-participants entry and spectator entries need both settings. The new values take
        // effect at the next updateSelection.
        this.allEntryEnabled = isMeetingSettingEnabled && isMeetingSettingEnabled2;
        this.sortParticipants = this.allEntryEnabled;
    }

    private String makeUniqueKey(String str) {
        // Null or empty names fall back to the generic participant label before the uniqueness
        // check.
        if (str == null || str.length() == 0) {
            str = MeetingLabels.participantLabel;
        }
        String str2 = str;
        int i = 2;
        // append a counter until the key is not taken yet
        if (hasEntry(str)) {
            // Example: with "Ann" and "Ann(2)" already taken, the loop moves i to 3 and returns
            // "Ann(3)".
            str2 = str + "(2)";
            while (hasEntry(str2)) {
                i++;
                str2 = str + "(" + i + ")";
            }
        }
        return str2;
    }

    private boolean hasEntry(String str) {
        return this.entries.containsKey(str);
    }

    private void sendMessage(ParticipantList participantList, String str) {
        // A null target or empty text sends nothing and leaves messageSent unchanged.
        if (participantList == null || str == null || str.length() <= 0) {
            Logging.info("WidgetChat", "sendMessage: invalid input: " + str);
            return;
        }
        // Marked before sending, so a message lost for want of a session still counts as sent for
        // setStreamType.
        this.messageSent = true;
        // A message to everyone goes out as one command on the default chat stream, with the all
        // entry's type value and no destination.
        if (participantList.getType() == ParticipantList.EntryType.ENTRY_ALL) {
            DecodedCommand decodedCommand = new DecodedCommand(TVCommandType.TVCmdChat, OutgoingStreams.KnownStreamType.DefaultStream_Chat);
            decodedCommand.setNullTerminatedString(TVCommandType.ChatField.Message, str);
            decodedCommand.setInt(TVCommandType.ChatField.MessageType, participantList.getType().getValue());
            sendCommand(decodedCommand);
            return;
        }
        List<SessionKey> participants = participantList.getParticipants();
        // The per-recipient type is the organizer value only for the multi-member organizer group;
        // a single organizer is sent the participant value.
        int i = ParticipantList.EntryType.ENTRY_PARTICIPANT.getValue();
        if (participants.size() > 1 && participantList.getType() == ParticipantList.EntryType.ENTRY_ORGANIZER) {
            i = ParticipantList.EntryType.ENTRY_ORGANIZER.getValue();
        }
        // Every other target gets one command per member, addressed both by its key and by the
        // key's bytes in the destination field.
        Iterator<SessionKey> it = participants.iterator();
        while (it.hasNext()) {
            SessionKey next = it.next();
            DecodedCommand decodedCommand2 = new DecodedCommand(TVCommandType.TVCmdChat, next);
            decodedCommand2.setNullTerminatedString(TVCommandType.ChatField.Message, str);
            decodedCommand2.setInt(TVCommandType.ChatField.MessageType, i);
            decodedCommand2.setBytes(TVCommandType.ChatField.Destination, next.toBytes());
            sendCommand(decodedCommand2);
        }
    }

    private void sendCommand(DecodedCommand decodedCommand) {
        Session currentSession = SessionManager.getCurrentSession();
        // With no session, the command is only logged and dropped; onSendClicked has already
        // printed the line locally.
        if (currentSession != null) {
            currentSession.sendCommand(decodedCommand, false);
        } else {
            Logging.error("WidgetChat", "sendMessage: client is null");
        }
    }

    private void updateSendLabel(String str) {
        if (this.context == null || this.sendButton == null) {
            return;
        }
        try {
            // Fills the send-to format string with the display-escaped target key. A missing
            // resource or bad format only logs and keeps the old text.
            this.sendButton.setText(String.format(this.context.getResources().getString(AppResources.StringIds.meeting_widget_chat_send_to), ByteEncoder.escapeForDisplay(str)));
        } catch (Resources.NotFoundException unused) {
            Logging.error("WidgetChat", "OnItemSelectedListener: Resource not found: R.string.meeting_widget_chat_send_to");
        } catch (IllegalFormatException e) {
            Logging.error("WidgetChat", "OnItemSelectedListener: format: " + e.getMessage());
        }
    }

    public void onParticipantAdded(SessionKey sessionKey) {
        // Each participant event rebuilds entries first and the popup second, because
        // updateSelection reads the map that onUpdate fills.
        onUpdate();
        updateSelection();
    }

    public void onParticipantChanged(SessionKey sessionKey) {
        onUpdate();
        updateSelection();
    }

    public void onParticipantRemoved(SessionKey sessionKey) {
        onUpdate();
        updateSelection();
    }

    public void onParticipantStateChanged(SessionKey sessionKey) {
        onUpdate();
        updateSelection();
    }

    public void onSettingChanged(SessionTypes.MeetingSetting meetingSetting, boolean z) {
        updateSettings();
        // Settings are stored even before creation, but the popup is rebuilt only once the views
        // exist.
        if (isCreated()) {
            updateSelection();
        }
    }

    /**
     * Shows a received chat: str is the text, sessionKey is the sender, and sessionKey2 is the
     * recipient named when several targets are offered.
     */
    public final void appendMessage(String str, ParticipantList.EntryType entryType, SessionKey sessionKey, SessionKey sessionKey2) {
        FileTransferManager fileTransferManager = FileTransferManager.getInstance();
        String participantName = fileTransferManager.getParticipantName(sessionKey);
        // A sender without a name is shown with the generic participant label.
        if (participantName.length() == 0) {
            participantName = MeetingLabels.participantLabel;
        }
        StringBuilder sb = new StringBuilder();
        switch (entryType) {
            case ENTRY_ORGANIZER:
            case ENTRY_PARTICIPANT:
                // When several targets are offered, the header is the sender, toLabel and the
                // recipient separated by spaces. Otherwise it names only the sender.
                if (this.hasMultipleSelection) {
                    String participantName2 = fileTransferManager.getParticipantName(sessionKey2);
                    sb.append(ByteEncoder.escapeForDisplay(participantName));
                    sb.append(' ');
                    sb.append(MeetingLabels.toLabel);
                    sb.append(' ');
                    sb.append(ByteEncoder.escapeForDisplay(participantName2));
                } else {
                    sb.append(ByteEncoder.escapeForDisplay(participantName));
                }
                break;
            case ENTRY_ALL:
                sb.append(ByteEncoder.escapeForDisplay(participantName));
                break;
        }
        // A received message makes the widget visible even if it was hidden.
        if (!isVisible()) {
            setVisible(true);
        }
        SessionListeners sessionListeners = SessionListeners.getInstance();
        WidgetChat searchHost = (WidgetChat) sessionListeners.getWidget(FeatureType.WIDGET_CHAT);
        if (searchHost != null) {
            // Before the registered chat widget has views, the header and text are queued on this
            // instance and the widget is asked to show. processPendingMessages prints them on
            // attach.
            if (!searchHost.isCreated()) {
                this.pendingMessages.add(sb.toString());
                this.pendingSenders.add(str);
                sessionListeners.showWidget(FeatureType.WIDGET_CHAT);
            } else {
                searchHost.printMessage(sb.toString(), MessageType.RECEIVED_MESSAGE, str);
                // SessionListeners is told about the update only when another widget is the
                // selected one.
                if (sessionListeners.getSelectedWidgetType() != FeatureType.WIDGET_CHAT) {
                    sessionListeners.updateWidget(FeatureType.WIDGET_CHAT, true);
                }
            }
        }
        // Set even when no chat widget is registered, so setStreamType keeps the widget visible
        // afterwards.
        this.messageSent = true;
    }

    private void printMessage(String str, MessageType sendMessage, String str2) {
        if (this.context == null || this.contentView == null || this.scrollView == null) {
            Logging.error("WidgetChat", "printMessage: invalid state");
            return;
        }
        // A line is the header, the local time in the user's time format, then the text, for
        // example "Ann (10:42): hi" followed by a newline.
        String str3 = str + " (" + DateFormat.getTimeFormat(this.context).format(new Date()) + "): ";
        int color = this.receivedTextColor;
        if (sendMessage == MessageType.OWN_MESSAGE) {
            color = this.ownTextColor;
        }
        SpannableString spannableString = new SpannableString(str3 + str2 + "\n");
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the whole line, header included, takes one
        // color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 33);
        this.contentView.append(spannableString);
        this.contentView.forceLayout();
        this.scrollView.computeScroll();
        this.scrollView.recomputeViewAttributes(this.contentView);
        this.scrollView.requestLayout();
        this.scrollView.forceLayout();
        // Scrolling to the end is posted 100 ms later instead of run now, after the layout
        // requests above have been queued.
        this.scrollView.postDelayed(new ScrollToBottomRunnable(this), 100L);
    }

    final void onSendClicked() {
        String str;
        String str2;
        if (this.context == null || this.messageEdit == null || this.scrollView == null) {
            Logging.error("WidgetChat", "sendMessage: invalid state");
        } else {
            FileTransferManager fileTransferManager = FileTransferManager.getInstance();
            // only send when the chat stream right has bit 2 set
            if ((fileTransferManager.getStreamRight(SessionTypes.StreamType.StreamType_CHAT) & 2) == 2) {
                // The text is read before the target check. With no target, nothing is sent and
                // the field keeps its text.
                String charSequence = this.messageEdit.getText().toString();
                String str4 = "";
                if (this.selectedEntry == null) {
                    Logging.error("WidgetChat", "OnClickListener: invalid selection");
                    return;
                }
                switch (this.selectedEntry.getType()) {
                    case ENTRY_ORGANIZER:
                        List<SessionKey> participants = this.selectedEntry.getParticipants();
                        // The header mirrors the target: the all-organizers label for the group,
                        // the organizer's name for a single one, or an empty name for an empty
                        // list.
                        if (participants.size() > 1) {
                            str2 = MeetingLabels.allOrganizersLabel;
                        } else if (participants.size() == 1) {
                            str2 = FileTransferManager.getInstance().getParticipantName(participants.get(0));
                        } else {
                            str2 = str4;
                        }
                        str4 = ByteEncoder.escapeForDisplay(fileTransferManager.getParticipantName(SessionManager.sessionId)) + " " + MeetingLabels.toLabel + " " + ByteEncoder.escapeForDisplay(str2);
                        break;
                    case ENTRY_PARTICIPANT:
                        List<SessionKey> participants2 = this.selectedEntry.getParticipants();
                        // Participant entries are built with one member. Any other size is logged
                        // and shown with the generic label, while sending still goes to every
                        // member.
                        if (participants2.size() == 1) {
                            str = FileTransferManager.getInstance().getParticipantName(participants2.get(0));
                        } else {
                            Logging.error("WidgetChat", "OnClickListener: wrong list size");
                            str = MeetingLabels.participantLabel;
                        }
                        str4 = ByteEncoder.escapeForDisplay(fileTransferManager.getParticipantName(SessionManager.sessionId)) + " " + MeetingLabels.toLabel + " " + ByteEncoder.escapeForDisplay(str);
                        break;
                    case ENTRY_ALL:
                        // A message to everyone is headed with the user's own name only.
                        str4 = ByteEncoder.escapeForDisplay(fileTransferManager.getParticipantName(SessionManager.sessionId));
                        break;
                }
                // Empty text sends nothing. The local line is printed before sending, and the
                // field is cleared afterwards even if no session was found.
                if (charSequence.length() > 0) {
                    printMessage(str4, MessageType.OWN_MESSAGE, charSequence);
                    sendMessage(this.selectedEntry, charSequence);
                    this.messageEdit.setText("");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // After this, the context and view checks make UI methods return early. visible2, the
        // settings flags and selectedKey are kept for the next attach.
        this.context = null;
        this.messageEdit = null;
        this.contentView = null;
        this.scrollView = null;
        this.sendButton = null;
        this.partnersButton = null;
        this.selectedEntry = null;
        this.popupList = null;
        this.entries.clear();
        this.pendingMessages.clear();
        this.pendingSenders.clear();
        this.messageSent = false;
        // The view is detached from the base class last, after every reference here has been
        // dropped.
        attachView(null);
    }
}
