/*
 * Keeps the session screen's toolbar widgets for chat, session list, conference and whiteboard in
 * a singleton that getInstance rebuilds after destroy. Meeting events about participants, chat,
 * stream rights, settings and conference data are routed to the matching widget, some of them only
 * once that widget has been created. selectWidget and deselectWidget track the active widget and
 * animate widgets in or out, and the switching flag blocks new switches while it is set. Widget
 * views come from a WidgetViewProvider, and state and visibility listeners hear of whiteboard
 * rights changes and of updateWidget calls.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevan.corelib.logging.Logging;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static app.core.FeatureType.WIDGET_AUDIO;
import static app.core.FeatureType.WIDGET_CHAT;
import static app.core.FeatureType.WIDGET_CONFERENCE;
import static app.core.FeatureType.WIDGET_NONE;
import static app.core.FeatureType.WIDGET_SESSIONLIST;
import static app.core.FeatureType.WIDGET_WHITEBOARD;

public class SessionListeners
{
    private static final String _tag = "SessionListeners";
    /**
     * Built when the class loads; destroy sets it to null, and the next getInstance call builds a
     * new object with a freshly filled widget map.
     */
    private static SessionListeners instance = new SessionListeners();

    public interface WidgetSelectionListener
    {
        public void onWidgetSelectionChanged(FeatureType id, boolean selected);
    }

    public interface WidgetStateListener
    {
        public void onWidgetStateChanged(FeatureType id, boolean enabled);
    }

    public interface WidgetVisibilityListener
    {
        public void onVisibilityChanged(FeatureType id, boolean visible);
    }

    /**
     * Supplies the view for a feature type; setViewProvider asks it for all four mapped types, and
     * updateWidget asks it for one.
     */
    public interface WidgetViewProvider
    {
        public View getView(FeatureType id);
    }

    /**
     * Only the constructor fills this map, with chat, session list, conference and whiteboard. A
     * lookup of any other type returns null. EnumMap iterates in FeatureType declaration order.
     */
    private final Map<FeatureType, ToolbarWidget> widgetMap = new EnumMap<FeatureType, ToolbarWidget>(FeatureType.class);

    /**
     * The selected widget, or null when none is; getSelectedWidgetType turns null into
     * WIDGET_NONE. It stays set during a deselect animation.
     */
    ToolbarWidget activeWidget = null;

    private ViewGroup container = null;
    private WidgetSelectionListener selectionListener = null;
    /**
     * Notified only by the whiteboard branch of handleStreamRightsChanged; reset empties it.
     */
    private List<WidgetStateListener> stateListeners = new LinkedList<WidgetStateListener>();
    /**
     * Told of every updateWidget call, even when no widget or provider was found; reset does not
     * clear it.
     */
    private List<WidgetVisibilityListener> visibilityListeners = new LinkedList<WidgetVisibilityListener>();
    private WidgetViewProvider viewProvider = null;

    private SessionListeners()
    {
        // init map
        widgetMap.put(WIDGET_CHAT, new WidgetChat());
        widgetMap.put(WIDGET_SESSIONLIST, new SessionListWidget());
        widgetMap.put(WIDGET_CONFERENCE, new WidgetConference());
        widgetMap.put(WIDGET_WHITEBOARD, new WhiteboardWidget());
    }

    public static final SessionListeners getInstance()
    {
        if(instance == null)
        {
            instance = new SessionListeners();
        }
        return instance;
    }

    /**
     * Releases the current instance, which destroys its widgets and empties its map, then drops
     * it; code still holding the old reference keeps an object whose lookups all return null.
     */
    public static final void destroy()
    {
        if(instance != null) instance.release();
        instance = null;
        Logging.info(_tag, "destroyed");
    }

    public final synchronized void setSelectionListener(WidgetSelectionListener l)
    {
        selectionListener = l;
    }

    public final synchronized void addVisibilityListener(WidgetVisibilityListener l)
    {
        visibilityListeners.add(l);
    }

    public final synchronized boolean removeVisibilityListener(WidgetVisibilityListener l)
    {
        return visibilityListeners.remove(l);
    }

    /**
     * Hands each of the four mapped widgets its view from the provider, or a null view when p is
     * null. Widgets gone from the map after reset are skipped, though getWidget logs each missing
     * non-whiteboard type as an error.
     */
    public final void setViewProvider(WidgetViewProvider p)
    {
        viewProvider = p;
        if(viewProvider != null)
        {
            ToolbarWidget w = null;
            w = getWidget(WIDGET_CHAT);
            if(w != null)
            {
                w.setWidgetView(viewProvider.getView(WIDGET_CHAT));
            }
            w = getWidget(WIDGET_SESSIONLIST);
            if(w != null)
            {
                w.setWidgetView(viewProvider.getView(WIDGET_SESSIONLIST));
            }
            w = getWidget(WIDGET_CONFERENCE);
            if(w != null)
            {
                w.setWidgetView(viewProvider.getView(WIDGET_CONFERENCE));
            }
            w = getWidget(WIDGET_WHITEBOARD);
            if(w != null)
            {
                w.setWidgetView(viewProvider.getView(WIDGET_WHITEBOARD));
            }
        }
        else
        {
            ToolbarWidget w = null;
            w = getWidget(WIDGET_CHAT);
            if(w != null)
            {
                w.setWidgetView((View)null);
            }
            w = getWidget(WIDGET_SESSIONLIST);
            if(w != null)
            {
                w.setWidgetView((View)null);
            }
            w = getWidget(WIDGET_CONFERENCE);
            if(w != null)
            {
                w.setWidgetView((View)null);
            }
            w = getWidget(WIDGET_WHITEBOARD);
            if(w != null)
            {
                w.setWidgetView((View)null);
            }
        }
    }

    public final boolean isReady()
    {
        return true;
    }

    public final ToolbarWidget getWidget(FeatureType type)
    {
        return getWidget(type, false);
    }

    /**
     * With create set, a widget not yet created is attached to the tracker's activity, updated and
     * then hidden, so it exists without showing; with no activity it is returned uncreated.
     * Example: getWidget(WIDGET_AUDIO, true) finds no map entry, skips creation, logs an error and
     * returns null, while a missing whiteboard returns null without a log.
     */
    public final ToolbarWidget getWidget(FeatureType type, boolean create)
    {
        ToolbarWidget widget = widgetMap.get(type);

        if(widget != null)
        {
            if(create && !widget.isCreated())
            {
                Logging.info(_tag, "createing widget: " + type);
                Activity activity = ActivityTracker.getInstance().getActivity();
                if(activity != null)
                {
                    widget.onAttach(activity);
                    widget.onUpdate();
                    widget.onHide();
                }
                else
                {
                    Logging.error(_tag, "getWidget: session activity is null");
                }
            }
        }
        if(widget == null && type != WIDGET_WHITEBOARD)
        {
            Logging.error(_tag, "getWidget: widget not created: " + type);
        }
        return widget;
    }

    public final WidgetCollection getWidgets()
    {
        return getWidgets(false);
    }

    /**
     * Adds session list, chat and conference in that order, each created on demand when create is
     * true; the whiteboard is never part of the collection.
     */
    public final WidgetCollection getWidgets(boolean create)
    {
        WidgetCollection widgets = new WidgetCollection(FeatureType.values().length);
        widgets.addWidget(getWidget(WIDGET_SESSIONLIST, create));
        widgets.addWidget(getWidget(WIDGET_CHAT, create));
        widgets.addWidget(getWidget(WIDGET_CONFERENCE, create));
        return widgets;
    }

    /**
     * Each participant event goes to its own handler; other event types are only logged as errors.
     */
    public final void handleParticipantEvent(EventBus.EventType eventId, EventData eventData)
    {
        switch(eventId)
        {
            case EVENT_MEETING_PARTICIPANT_ADDED:
                handleParticipantAdded(eventData);
                break;

            case EVENT_MEETING_PARTICIPANT_REMOVED:
                handleParticipantRemoved(eventData);
                break;

            case EVENT_MEETING_PARTICIPANT_RIGHT_CHANGED:
                handleParticipantRightChanged(eventData);
                break;

            case EVENT_MEETING_PARTICIPANT_ROLE_CHANGED:
                handleParticipantRoleChanged(eventData);
                break;
            default:
                Logging.error(_tag, "handleEventMeetingParticipant: unknown event: " + eventId);
                break;
        }
    }


    public final void handleStreamRightsChanged(SessionTypes.StreamType type, int rights)
    {
        if(type != null)
        {
            switch(type)
            {
                case StreamType_CHAT:
                {
                    WidgetChat host = (WidgetChat)getWidget(WIDGET_CHAT);
                    if(host != null)
                    {
                        host.setStreamType(rights);
                    }
                    else
                    {
                        Logging.error(_tag, "handleEventMeetingStreamRightsChanged: chatwidget not found");
                    }
                    break;
                }
                case StreamType_WHITEBOARD_DRAW:
                case StreamType_WHITEBOARD_SHOW:
                case StreamType_WHITEBOARD_ACTIVATION:
                {
                    ToolbarWidget w = getWidget(WIDGET_WHITEBOARD);
                    if(w != null)
                    {
                        ((WhiteboardWidget)w).onMeetingEvent(type, rights);
                        // Listeners see the whiteboard's enabled state as it is after
                        // onMeetingEvent has applied the new rights; the chat case does not notify
                        // them.
                        for(WidgetStateListener l : stateListeners)
                        {
                            l.onWidgetStateChanged(WIDGET_WHITEBOARD, w.isEnabled());
                        }
                    }
                }
                // The whiteboard case reaches here by falling through; this branch only leaves the
                // switch, so every non-null type ends in the debug log.
                default:
                {
                    break;
                }
            }
            Logging.debug(_tag, "StreamRightsChanged: " + type + " " + rights);
        }
        else
        {
            Logging.error(_tag, "handleEventMeetingStreamRightsChanged: type is null");
        }
    }

    /**
     * Both widgets are called here without the isCreated check that the other participant handlers
     * make.
     */
    private void handleParticipantRoleChanged(EventData eventData)
    {
        final SessionKey key = new SessionKey(eventData.getLong(EventKeys.EP_PARTICIPANT_ID));
        ToolbarWidget w = null;
        w = getWidget(WIDGET_CHAT);
        if(w != null)
        {
            ((WidgetChat)w).onParticipantRemoved(key);
        }
        w = getWidget(WIDGET_SESSIONLIST);
        if(w != null)
        {
            ((SessionListWidget)w).onParticipantEvent(key);
        }
    }

    private void handleParticipantRightChanged(EventData eventData)
    {
        final SessionKey key = new SessionKey(0L);
        ToolbarWidget w = null;
        w = getWidget(WIDGET_CHAT);
        // Only widgets already created are told, so a widget built later never receives this
        // event.
        if(w != null && w.isCreated())
        {
            ((WidgetChat)w).onParticipantStateChanged(key);
        }
        w = getWidget(WIDGET_SESSIONLIST);
        if(w != null && w.isCreated())
        {
            ((SessionListWidget)w).onParticipantEvent(key);
        }
    }

    private void handleParticipantRemoved(EventData eventData)
    {
        final SessionKey key = new SessionKey(eventData.getLong(EventKeys.EP_PARTICIPANT_ID));
        ToolbarWidget w = null;
        w = getWidget(WIDGET_CHAT);
        // As with added and right-changed events, widgets not yet created are skipped.
        if(w != null && w.isCreated())
        {
            ((WidgetChat)w).onParticipantRemoved(key);
        }
        w = getWidget(WIDGET_SESSIONLIST);
        if(w != null && w.isCreated())
        {
            ((SessionListWidget)w).onParticipantEvent(key);
        }
    }

    private void handleParticipantAdded(EventData eventData)
    {
        final SessionKey key = new SessionKey(eventData.getLong(EventKeys.EP_PARTICIPANT_ID));
        ToolbarWidget w = null;
        w = getWidget(WIDGET_CHAT);
        if(w != null && w.isCreated())
        {
            ((WidgetChat)w).onParticipantAdded(key);
        }
        w = getWidget(WIDGET_SESSIONLIST);
        if(w != null && w.isCreated())
        {
            ((SessionListWidget)w).onParticipantEvent(key);
        }
    }

    public final void handleChatReceived(EventData eventData)
    {
        final SessionKey selected = SessionKey.EMPTY;
        final SessionKey receiver = SessionKey.EMPTY;
        ParticipantList.EntryType type = ParticipantList.EntryType.ENTRY_UNDEFINED;

        final String message = eventData.getString(EventKeys.EP_CHAT_MESSAGE);
        final SessionKey sender = new SessionKey(eventData.getLong(EventKeys.EP_CHAT_SENDER_PARTICIPANT_ID));
        final SessionKey receiverId = new SessionKey(eventData.getLong(EventKeys.EP_CHAT_RECEIVER_PARTICIPANT_ID));

        // The int from the event is mapped through EntryType.fromValue, replacing the
        // ENTRY_UNDEFINED start value.
        type = ParticipantList.EntryType.fromValue(eventData.getInt(EventKeys.EP_CHAT_MESSAGE_TYPE));

        // The message is appended whether or not the chat widget has been created; only a missing
        // map entry drops it.
        WidgetChat host = (WidgetChat)getWidget(WIDGET_CHAT);

        if(host != null)
        {
            host.appendMessage(message, type, sender, receiverId);
        }
        else
        {
            Logging.error(_tag, "handleEventMeetingChatReceived: chatwidget not found");
        }

    }

    /**
     * Unknown conference events are dropped without a log, unlike unknown participant events.
     */
    public final void handleConferenceEvent(EventBus.EventType event, EventData data)
    {
        switch(event)
        {
            case EVENT_MEETING_CONFERENCE_LIST_RECEIVED:
                handleConferenceList(data);
                break;
            case EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED:
                handleConferenceSessionId(data);
                break;
            case EVENT_MEETING_CONFERENCE_DISPLAY_MODE_RECEIVED:
                handleConferenceDisplayMode(data);
                break;
            case EVENT_MEETING_CONFERENCE_CUSTOM_TEXT_RECEIVED:
                handleConferenceCustomText(data);
                break;
            default:
                break;
        }
    }

    public final void handleMeetingSettingChanged(EventData data)
    {
        final SessionTypes.MeetingSetting type = (SessionTypes.MeetingSetting) data.getEnumValue(EventKeys.EP_MEETING_MEETING_SETTING_TYPE);
        final boolean mode = data.getBool(EventKeys.EP_MEETING_MEETING_SETTING_VALUE);
        // Any setting other than the two cases returns before the chat step. Example:
        // MULTICHAT_ALLOWED with value true breaks out at once and ends in
        // searchHost.onSettingChanged(MULTICHAT_ALLOWED, true); SEE_ALL_ALLOWED first reaches the
        // session list, but only if that widget is created.
        switch(type)
        {
            case MeetingSetting_SEE_ALL_ALLOWED:
            {
                SessionListWidget w = (SessionListWidget)getWidget(WIDGET_SESSIONLIST);
                if (w != null && w.isCreated()) {
                    w.onMeetingSettingChanged(type, mode);
                } else {
                    Logging.warning(_tag, "handleEMMSC: no widget sessionlist!");
                }
                break;
            }
            case MeetingSetting_MULTICHAT_ALLOWED:
            {
                break;
            }
            default:
            {
                return;
            }
        }
        // both handled settings are also passed on to the chat widget
        WidgetChat searchHost = (WidgetChat) getWidget(WIDGET_CHAT);
        if (searchHost != null) {
            searchHost.onSettingChanged(type, mode);
        }
        else
        {
            Logging.warning(_tag, "handleEMMSC: no widget chat!");
        }
    }

    private void handleConferenceList(EventData eventData)
    {
        ToolbarWidget w = getWidget(WIDGET_CONFERENCE);
        // Only a created conference widget receives the five lists; otherwise the event is logged
        // and lost, not kept for later.
        if(w != null && w.isCreated())
        {
            List<String> countryList = (List<String>)eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY);
            List<String> codeList = (List<String>)eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY_CODE);
            List<String> dnisList = (List<String>)eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_DNIS);
            List<String> costList = (List<String>)eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_COST);
            List<Integer> featureList = (List<Integer>)eventData.getListValue(EventKeys.EP_CONFERENCE_LIST_FEATURE);

            ((WidgetConference)w).onPhoneDataChanged(countryList, codeList, dnisList, costList, featureList);
        }
        else
        {
            Logging.error(_tag, "processConferenceList: widget not found");
        }
    }

    private void handleConferenceSessionId(EventData eventData)
    {
        // Unlike handleConferenceList, the session number is set even on a conference widget not
        // yet created.
        final WidgetConference conference = (WidgetConference)getWidget(WIDGET_CONFERENCE);
        if(conference != null)
        {
            final String sessionNumber = (String)eventData.getString(EventKeys.EP_CONFERENCE_LIST_SESSION_NUMBER);

            conference.setPhoneNumber(sessionNumber);
        }
    }

    private void handleConferenceDisplayMode(EventData eventData)
    {
        // The display mode likewise reaches the widget whether or not it is created.
        final WidgetConference conference = (WidgetConference)getWidget(WIDGET_CONFERENCE);
        if(conference != null)
        {
            final MeetingParams.PhoneConferenceType mode = (MeetingParams.PhoneConferenceType)eventData.getEnumValue(EventKeys.EP_CONFERENCE_DISPLAY_MODE);

            conference.setDisplayMode(mode);
        }
    }

    private void handleConferenceCustomText(EventData eventData)
    {
        // The custom text also skips the isCreated check.
        final WidgetConference conference = (WidgetConference)getWidget(WIDGET_CONFERENCE);
        if(conference != null)
        {
            final String customText = (String)eventData.getString(EventKeys.EP_CONFERENCE_CUSTOM_TEXT);

            conference.setCustomText(customText);
        }
    }

    /**
     * Clears container, active widget, state listeners and selection listener on the current
     * singleton, calls onDestroy on the widgets getWidgets returns, then empties the map so every
     * later lookup returns null. viewProvider, visibility listeners and switching keep their
     * values.
     */
    public final void reset()
    {
        if(instance != null)
        {
            instance.container = null;
            instance.activeWidget = null;
            instance.stateListeners.clear();
            instance.selectionListener = null;
        }
        for(ToolbarWidget w : getWidgets().getWidgets())
        {
            w.onDestroy();
        }
        widgetMap.clear();
    }

    public final void release()
    {
        reset();
    }

    /**
     * Set when an animation out begins in selectWidget or deselectWidget; while it is true, both
     * methods return false without acting. The listener set on the outgoing widget receives this
     * object.
     */
    boolean switching = false;

    public final boolean selectWidget(FeatureType id)
    {
        boolean result = false;

        ToolbarWidget widget;
        Logging.info(_tag, "selectWidget: " + id);

        // With nothing active, the requested widget is created if needed, animated in and reported
        // as selected.
        if(activeWidget == null)
        {
            // The field is assigned even when the lookup fails, in which case it stays null and
            // the call returns false; so does a widget that could not be built yet (no session
            // screen), which could otherwise never be deselected or shown.
            activeWidget = getWidget(id, true);
            if(activeWidget != null && !activeWidget.isCreated()) activeWidget = null;
            widget = activeWidget;
            if(widget != null)
            {
                if(widget.isShown())widget.scheduleAutoHide(false);
                widget.animateVisibility(true);
                if (selectionListener != null)
                {
                    selectionListener.onWidgetSelectionChanged(widget.getHost(), true);
                }
                result = true;
            }
        }
        else
        {
            // With a widget active, a different found widget replaces it unless a switch is under
            // way. The old widget animates out and carries a WidgetCompletionCallback for the new
            // one, and activeWidget changes at once. Example: with chat active,
            // selectWidget(WIDGET_CONFERENCE) reports chat false and conference true, sets
            // switching, makes conference active and returns true; selectWidget(WIDGET_CHAT) while
            // chat is active returns false.
            widget = getWidget(id, true);
            if(widget != activeWidget && widget != null && activeWidget != null && !switching)
            {
                switching = true;
                activeWidget.animateVisibility(false);
                if (selectionListener != null)
                {
                    selectionListener.onWidgetSelectionChanged(activeWidget.getHost(), false);
                    selectionListener.onWidgetSelectionChanged(widget.getHost(), true);
                }

                activeWidget.setListener(new WidgetCompletionCallback(this, widget));
                if(widget.isShown())widget.scheduleAutoHide(false);
                activeWidget = widget;
                result = true;
            }

        }
        return result;
    }

    public final boolean deselectWidget()
    {
        boolean result = false;
        // Acts only when the active widget's view is visible and no switch is running. It reports
        // deselection, animates the widget out and sets a WidgetDeselectListener; activeWidget is
        // not cleared here, so getSelectedWidgetType still reports that widget.
        if(activeWidget != null && activeWidget.isViewVisible() && !switching)
        {
            switching = true;
            if (selectionListener != null)
            {
                selectionListener.onWidgetSelectionChanged(activeWidget.getHost(), false);
            }
            activeWidget.animateVisibility(false);
            activeWidget.setListener(new WidgetDeselectListener(this));
            result = true;
        }
        return result;
    }

    public final FeatureType getSelectedWidgetType()
    {
        FeatureType widgetType = WIDGET_NONE;
        if(activeWidget != null)
        {
            widgetType = activeWidget.getHost();
        }
        return widgetType;
    }

    public final void setContainer(ViewGroup c)
    {
        this.container = c;
    }

    public final ViewGroup getContainer()
    {
        return container;
    }

    public final boolean showWidget(FeatureType id)
    {
        boolean result = false;
        // Builds the widget if needed, refreshes its view with autosize on, and selects it only
        // when nothing is selected; the result is updateWidget's, so a failed select does not
        // change it.
        ToolbarWidget wid = getWidget(id, true);

        result = updateWidget(id, true);
        if(getSelectedWidgetType() == WIDGET_NONE)
        {
            selectWidget(id);
        }

        return result;
    }

    public final boolean updateWidget(FeatureType id, boolean autosize)
    {
        boolean result = false;
        // Returns scheduleAutoHide's result after setting the provider's view, or false with no
        // widget or no provider. Visibility listeners are told in every case, with autosize passed
        // as the visible flag. Example: updateWidget(WIDGET_AUDIO, true) finds no widget, logs an
        // error and returns false, and each listener still gets (WIDGET_AUDIO, true).
        ToolbarWidget widget = getWidget(id);
        if(widget != null && viewProvider != null)
        {
            widget.setWidgetView(viewProvider.getView(id));
            result = widget.scheduleAutoHide(autosize);
        }
        for(WidgetVisibilityListener l : visibilityListeners)
        {
            l.onVisibilityChanged(id, autosize);
        }
        return result;
    }
}
