/*
 * Hosts the meeting login flow in two content panes, a left status pane and a right input or info
 * pane, and swaps them through changeFragment according to a shared MeetingMainActivityState.
 * Connection events arrive through onStateChanged and move the screen between login, connecting
 * and meeting info. While the state's connected flag is set, changeFragment refuses every switch
 * until onResume clears the flag. A meeting id handed over through PendingValue is checked in
 * onCreate and onNewIntent and turned into a delayed connect. onSaveInstanceState removes both
 * panes, so the next onResume rebuilds them from the stored state instead of from saved fragments.
 */
package com.ixnevan.meetinglib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.meetinglib.gui.fragment.EmptyFragment;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentLogin;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentSessionInfo;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentStatusConnect;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentStatusConnecting;
import com.ixnevan.meetinglib.gui.fragment.MeetingFragmentStatusSessionInfo;

import app.core.ActivityBase;
import app.core.ActivityTracker;
import app.core.BackstackHost;
import app.core.BaseFragment;
import app.core.ConnectToMeetingListener;
import app.core.ConnectionEvents.ConnectionEvent;
import app.core.ConnectionEvents.ConnectionStateListener;
import app.core.CrashMessageDialogListener;
import app.core.DialogEvent;
import app.core.DialogUtils;
import app.core.DialogBuilder;
import app.core.FragmentTransaction;
import app.core.MeetingActivityManager;
import app.core.MeetingActivityRunnable;
import app.core.MeetingDomainClickListener;
import app.core.MeetingData;
import app.core.MeetingLifecycle;
import app.core.MeetingLoginData;
import app.core.MeetingMainActivityState;
import app.core.MeetingMainActivityState.ScreenState;
import app.core.MeetingManager;
import app.core.MessageBus;
import app.core.OpenSettingsClickListener;
import app.core.PendingValue;
import app.core.AppResources.LayoutIds;
import app.core.AppResources.StringIds;
import app.core.AppResources.ViewIds;
import app.core.DialogManager;
import app.core.SingletonManager;
import app.core.DialogListener;

public class MeetingMainActivity extends ActivityBase implements ConnectionStateListener {
    private static final String TAG = "MeetingMainActivity";

    private MeetingFragmentLogin loginFragment;
    private MeetingFragmentStatusConnect statusConnectFragment;
    private MeetingFragmentSessionInfo sessionInfoFragment;
    private MeetingFragmentStatusSessionInfo statusSessionInfoFragment;
    /**
     * Holds the current ScreenState, the meeting id kept as title, and the muted and connected
     * flags that changeFragment, onResume and onBackPressed read; it is fetched again from
     * getInstance in onCreate.
     */
    private MeetingMainActivityState fragmentState = MeetingMainActivityState.getInstance();

    /**
     * Public listener for the crash dialog's send button; the positive DialogEvent built in
     * onCreate carries the same name, crashMessageDialogPositive.
     */
    public DialogListener crashMessageDialogPositive = new CrashMessageDialogListener(this);

    private View.OnClickListener settingsClickListener = new OpenSettingsClickListener(this);
    private View.OnClickListener teamViewerLinkClickListener = new MeetingDomainClickListener(
            this);
    private MeetingFragmentLogin.OnConnectToMeetingInterface connectToMeetingListener = new ConnectToMeetingListener(
            this);

    /**
     * Static entry that forwards the meeting id to the private connectToMeeting, which shows the
     * connecting screen before the login is sent.
     */
    public static void startMeetingConnection(MeetingMainActivity mainActivity, String meetingID) {
        mainActivity.connectToMeeting(meetingID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close if the activity was only brought to the front
        final Intent intent = getIntent();
        if (intent != null) {
            final int notFirstActivityInTaskFlag = 0x00400000;
            if ((intent.getFlags() & notFirstActivityInTaskFlag) != 0) {
                // Returning right after finish skips setContentView and all the listener, tracker
                // and singleton set-up below, so such an instance never becomes the tracked
                // current activity.
                finish();
                return;
            }
        }
        fragmentState = MeetingMainActivityState.getInstance();

        setContentView(LayoutIds.main_meeting_fragment);
        // The factory is installed first, so the getInstance call on the next line runs with the
        // meeting lifecycle factory in place.
        SingletonManager.setFactory(MeetingLifecycle.createFactory());
        SingletonManager.getInstance();

        // Set listeners on main menu items
        findViewById(ViewIds.meeting_main_settings).setOnClickListener(settingsClickListener);
        findViewById(ViewIds.meeting_main_teamviewer_link).setOnClickListener(
                teamViewerLinkClickListener);

        // Set as current activity from creation until onDestroy clears it;
        // PlannedMeetingInterfaceActivity reads the tracker's current activity to choose where a
        // new meeting id goes.
        ActivityTracker.getInstance().setCurrentActivity(this);
        // The message bus must be set here, before the crash dialog below fetches it through
        // DialogManager.getMessageBus().
        DialogManager.setMessageBus(new DialogUtils());
        // Runs after setContentView, because it may post to the link view looked up by id.
        checkPendingMeetingId();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The crash flag is consumed once: CRASH_COUNT goes up by one, for example from 2 to 3,
        // and CRASH_OCCURED is cleared with a synchronous commit before the dialog appears, so the
        // next start shows no dialog unless the flag is set again.
        if (sp != null && sp.getBoolean("CRASH_OCCURED", false)) {
            final SharedPreferences.Editor editor = sp.edit();
            final int crash_count = sp.getInt("CRASH_COUNT", 0);
            editor.putInt("CRASH_COUNT", crash_count + 1);
            editor.putBoolean("CRASH_OCCURED", false);
            editor.commit();

            MessageBus messageBus = DialogManager.getMessageBus();
            DialogBuilder crashDialog = messageBus.createDialog();
            crashDialog.setCancelable(true);
            crashDialog.setTitle(StringIds.errorMessage_CrashMessageCaption);
            crashDialog.setMessage(StringIds.errorMessage_CrashMessageText);
            crashDialog.setPositiveButton(StringIds.send);
            crashDialog.setNegativeButton(StringIds.no);
            DialogEvent crashDialogPositive = new DialogEvent("crashMessageDialogPositive", crashDialog
                    .getDialogId(),
                    DialogEvent.DialogEventType.Positive);
            // The positive button is bound to the named event on this activity, and the negative
            // button gets the bus's standard handling for the same dialog id.
            messageBus.addDialogEvent(this, crashDialogPositive);
            messageBus.addStandardNegativeEvent(crashDialog.getDialogId());
            crashDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A meeting id handed over while the activity already exists is picked up here as well.
        checkPendingMeetingId();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started and unregistered in onStop; this pair is separate from the
        // current-activity slot set in onCreate and cleared in onDestroy.
        ActivityTracker.getInstance().registerActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.info(TAG, "onResume");

        // Undoes the mute that onSaveInstanceState set on the shared state.
        fragmentState.setMuted(false);

        // changeFragment does nothing while isConnected() is true. If the flag is still set here,
        // it is cleared first, so that the switch to the login screen goes through.
        if (fragmentState.isConnected()) {
            Logging.info(TAG, "reset fragment state");
            fragmentState.setConnected(false);
            changeFragment(ScreenState.LOGIN);
        } else {
            Logging.info(TAG, "restore fragment state");
            // restoreFragmentState shows the stored screen again, with EMPTY mapped to LOGIN.
            restoreFragmentState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Muted here and unmuted again in onResume.
        fragmentState.setMuted(true);

        final BackstackHost backstack = getBackstackHost();
        // Pending transactions run first, so the pane lookups below see the fragments that are
        // actually attached.
        backstack.executePendingTransactions();
        final FragmentTransaction transaction = backstack.beginTransaction();
        // Both panes are removed before the state is saved, so no fragments come back with it; the
        // LOGIN branch of changeFragment then finds no left pane and rebuilds both through
        // initFragment.
        final BaseFragment leftFragment = backstack
                .findFragmentById(ViewIds.meeting_main_fragment_left_content);
        if (leftFragment != null)
            transaction.remove(leftFragment);
        else
            Logging.error(TAG, "onSaveInstanceState: meeting_main_fragment_left_content is null");

        final BaseFragment rightFragment = backstack
                .findFragmentById(ViewIds.meeting_main_fragment_right_content);
        if (rightFragment != null)
            transaction.remove(rightFragment);
        else
            Logging.error(TAG, "onSaveInstanceState: meeting_main_fragment_right_content is null");

        transaction.commit();

        if (outState != null) {
            // The title, which is the meeting id the login pane is created with, is also written
            // to the bundle under KEY_MID.
            outState.putString("KEY_MID", fragmentState.getTitle());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance().unregisterActivity(this);
    }

    @Override
    public void onDestroy() {
        final BackstackHost backstack = getBackstackHost();
        // Pops the back stack once per entry, counting down from the current entry count, and each
        // pop finishes synchronously; with zero entries the loop does nothing.
        for (int i = backstack.getBackStackEntryCount(); i > 0; i--)
            backstack.popBackStackImmediate();

        // Remove listeners
        final View view = findViewById(ViewIds.meeting_main_settings);
        if (view != null)
            view.setOnClickListener(null);
        View viewDomain = findViewById(ViewIds.meeting_main_teamviewer_link);
        if (viewDomain != null)
            viewDomain.setOnClickListener(null);
        // The connect listener is detached from the login fragment before the reference is
        // dropped, so that fragment no longer holds this activity's listener.
        if (loginFragment != null) {
            loginFragment.setOnConnectToMeetingListener(null);
            loginFragment = null;
        }
        if (statusConnectFragment != null)
            statusConnectFragment = null;
        if (sessionInfoFragment != null)
            sessionInfoFragment = null;
        if (statusSessionInfoFragment != null)
            statusSessionInfoFragment = null;
        super.onDestroy();
        ActivityTracker.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onBackPressed() {
        // go back to the login screen, leave the activity from the login or empty state
        switch (fragmentState.getState()) {
            // Both in-session screens step back to login, which changeFragment still refuses while
            // the connected flag is set.
            case MEETINGINFO:
            case LOGIN_CONNECTING:
                changeFragment(ScreenState.LOGIN);
                break;

            case LOGIN:
                super.onBackPressed();
                break;

            case EMPTY:
                Logging.error(TAG, "onBackPressed: current state is empty");
                super.onBackPressed();
                break;

            default:
                Logging.error(TAG, "onBackPressed: unknown current state");
                // The assert fires only when assertions are enabled; otherwise an unknown state is
                // just logged and the back press does nothing.
                assert (false) : "unknown current state " + fragmentState.getState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.info(TAG, "config changed");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            // On each finger-down, a touch outside the visible bounds of the meeting id input in
            // the right pane hides the soft keyboard: with the input at left 100, top 200, right
            // 500, bottom 260, a touch at (50, 230) closes it and one at (300, 230) leaves it
            // open.
            case MotionEvent.ACTION_DOWN: {
                final BaseFragment fragment = getBackstackHost()
                        .findFragmentById(
                                ViewIds.meeting_main_fragment_right_content);
                if (fragment != null) {
                    final View view = fragment.getView();
                    if (view != null) {
                        final View lmiInput = view
                                .findViewById(ViewIds.meeting_fragment_login_meeting_id);

                        if (lmiInput != null) {
                            int x = (int) ev.getX();
                            int y = (int) ev.getY();
                            final Rect viewRect = new Rect();
                            lmiInput.getGlobalVisibleRect(viewRect);
                            if (!viewRect.contains(x, y)) {
                                hideKeyboard();
                            }
                        }
                    }
                }
                break;
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing unless the right pane currently has a view that contains the meeting id input.
     */
    private void hideKeyboard() {
        final BaseFragment fragment = getBackstackHost()
                .findFragmentById(
                        ViewIds.meeting_main_fragment_right_content);
        if (fragment != null) {
            final View view = fragment.getView();
            if (view != null) {
                final View lmiInput = view.findViewById(ViewIds.meeting_fragment_login_meeting_id);

                if (lmiInput != null) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The input's window token selects the window whose keyboard is hidden; with
                    // flags 0 the hide is not limited to a keyboard that was shown implicitly.
                    imm.hideSoftInputFromWindow(lmiInput.getWindowToken(), 0);
                }
            }
        }
    }

    private void connectToMeeting(String meetingID) {
        // Switches to the connecting screen first, then sends the login with the meeting id and an
        // empty second value.
        changeFragment(ScreenState.LOGIN_CONNECTING);
        final MeetingLoginData meetingLoginData = new MeetingLoginData(meetingID, "");
        MeetingActivityManager.getInstance().sendLogin(meetingLoginData);
    }

    /**
     * changeFragment Replaces the content fragments according to the given screen state. Nothing is changed while
     * the activity is finishing or the fragment state does not allow it.
     *
     * @param newState
     *            screen id of the fragment
     * @return true if state has changed
     */
    public boolean changeFragment(ScreenState newState) {
        Logging.info(TAG, "changeFragment: " + newState);
        BaseFragment rightFragment = null;

        final BackstackHost backstack = getBackstackHost();

        if (backstack == null) {
            Logging.error(TAG, "changeFragment:FragmentManager is null");
            return false;
        }

        if (fragmentState == null) {
            Logging.error(TAG, "changeFragment:FragmentManager is null");
            return false;
        }

        final FragmentTransaction transaction = backstack.beginTransaction();
        if (transaction == null) {
            Logging.error(TAG, "FragmentTransaction is null");
            return false;
        }

        boolean changed = false;

        // There are three gates: a finishing activity, a set connected flag, and the state update.
        // updateFragmentState always returns true, so the new state is stored before the switch
        // even when a case below then breaks without replacing panes and the method returns false.
        if (!isFinishing() && !fragmentState.isConnected() && updateFragmentState(newState)) {
            // Settings stays visible in every state except MEETINGINFO, and the visibility is
            // applied after the switch even when a case breaks early.
            int visibility = View.VISIBLE;

            switch (newState) {
                case EMPTY:
                    // initFragment builds the login panes and overwrites the stored state with
                    // LOGIN, but only when no login fragment is held; otherwise it only logs, yet
                    // changed is still true.
                    initFragment(fragmentState.getTitle());
                    changed = true;
                    break;

                case LOGIN:
                    Logging.info(TAG, "changeFragment: login");
                    // With no left fragment present (a new or recreated activity, or panes removed
                    // when the state was saved) the panes are built anew.
                    if (backstack.findFragmentById(ViewIds.meeting_main_fragment_left_content) == null) {
                        // The reference is cleared because initFragment builds only while
                        // loginFragment is null.
                        loginFragment = null;
                        initFragment(fragmentState.getTitle());
                        changed = true;
                        break;
                    }

                    // Assign content, restore login Meeting ID if returned
                    // after quit
                    loginFragment = MeetingFragmentLogin.newInstance(fragmentState.getTitle());
                    statusConnectFragment = new MeetingFragmentStatusConnect();
                    loginFragment.setOnConnectToMeetingListener(connectToMeetingListener);
                    transaction.replace(ViewIds.meeting_main_fragment_right_content,
                            loginFragment);
                    // 4099: fragment open transition
                    transaction.setTransition(4099);
                    transaction.replace(ViewIds.meeting_main_fragment_left_content,
                            statusConnectFragment);
                    transaction.setTransition(4099);
                    transaction.commit();

                    changed = true;
                    break;

                case LOGIN_CONNECTING:
                    rightFragment = backstack
                            .findFragmentById(ViewIds.meeting_main_fragment_right_content);

                    // Both panes must be present; otherwise nothing is replaced and changed stays
                    // false, although the state is already LOGIN_CONNECTING.
                    if (backstack.findFragmentById(ViewIds.meeting_main_fragment_left_content) == null)
                        break;

                    if (rightFragment == null)
                        break;

                    // The input pane is blanked with an EmptyFragment while the left pane shows
                    // the connecting status.
                    transaction.replace(ViewIds.meeting_main_fragment_right_content,
                            new EmptyFragment());
                    transaction.replace(ViewIds.meeting_main_fragment_left_content,
                            new MeetingFragmentStatusConnecting());
                    transaction.setTransition(4099);
                    transaction.commit();
                    changed = true;
                    break;

                case MEETINGINFO:
                    // Set before the pane check, so settings is hidden even when no left pane
                    // exists and nothing is replaced.
                    visibility = View.INVISIBLE;
                    if (backstack.findFragmentById(ViewIds.meeting_main_fragment_left_content) == null)
                        break;

                    Logging.info(TAG, "changeFragment: MEETINGINFO");
                    sessionInfoFragment = new MeetingFragmentSessionInfo();
                    statusSessionInfoFragment = new MeetingFragmentStatusSessionInfo();

                    if ((sessionInfoFragment == null) || (statusSessionInfoFragment == null))
                        break;

                    transaction.replace(ViewIds.meeting_main_fragment_right_content,
                            sessionInfoFragment);
                    transaction.setTransition(4099);
                    transaction.replace(ViewIds.meeting_main_fragment_left_content,
                            statusSessionInfoFragment);
                    transaction.setTransition(4099);
                    transaction.commit();

                    changed = true;
                    break;

                default:
                    assert (false) : "unknown state " + newState;
                    break;
            }

            findViewById(ViewIds.meeting_main_settings).setVisibility(visibility);
        } else {
            // Reached when the activity is finishing or the connected flag is set.
            Logging.error(TAG, "changeFragment: already in state: " + newState);
        }

        return changed;
    }

    /*
     * When the session is over or cannot be established, the activity returns to the login view.
     */
    @Override
    public void onStateChanged(ConnectionEvent connectionState) {
        Logging.info(TAG, "handleEventSessionConnectionStateUpdate");

        // Every failure, abort or end event, and ACTION_SESSION_ACTIVITY_CLOSED, sends the screen
        // back to login through resetActivityState.
        switch (connectionState) {
            case ERROR_CONNECT_PENDING:
            case ERROR_INVALID_INPUT:
            case ACTION_CONNECT_ABORT:
            case ERROR_MASTER_RESULT:
            case ERROR_MASTER_RESPONSE:
            case ERROR_ROUTER_RESPONSE:
            case ERROR_ROUTER_RESULT:
            case ERROR_NEGOTIATE_VERSION:
            case ERROR_AUTHENTICATION:
            case ERROR_AUTHENTICATION_DENIED:
            case ACTION_RECEIVED_DISCONNECT:
            case CANCEL_AUTHENTIFICATION_MEETING:
            case AUTH_DENIED_AUTHENTIFICATION_MEETING:
            case ERROR_STREAM_DATA_FORMAT_EXCEPTION:
            case ERROR_PHYSICAL_CONNECTION_ERROR:
            case ERROR_EXCEPTION_CAUGHT:
            case ERROR_CONNECT_TIMEOUT:
            case ERROR_LOADING_NATIVE_LIBRARY:
            case ACTION_SESSION_ENDED:
                resetActivityState();
                break;

            case ACTION_RECEIVED_MEETING_DATA:
                handleReceivedMeetingInfo();
                break;

            case ACTION_RECEIVED_MEETING_CONFERENCE_DATA:
                handleReceivedConferenceData();
                break;

            case ACTION_START_MEETING:
                // ACTION_START_MEETING and ACTION_SESSION_ACTIVITY_STARTED set the connected flag.
                // After that, changeFragment refuses every switch, including the return to login,
                // until onResume clears the flag.
                fragmentState.setConnected(true);
                break;

            case ACTION_SESSION_ACTIVITY_STARTED:
                fragmentState.setConnected(true);
                break;

            case ACTION_SESSION_ACTIVITY_CLOSED:
                resetActivityState();
                break;

            // Any other event leaves the screen as it is.
            default:
                break;
        }
    }

    private void handleReceivedMeetingInfo() { // Switches to meeting information fragment
        final MeetingManager meetingManager = MeetingManager.getInstance();
        final MeetingData info = meetingManager.getMeetingInfo();
        Logging.info(TAG, "handleReceivedMeetingInfo" + "");

        // A locked meeting is shown as well as a valid one; a null result, or one that is neither
        // valid nor locked, keeps the current screen.
        if ((info != null) && (info.isValid() || info.isLocked())) {
            changeFragment(ScreenState.MEETINGINFO);
        }
    }

    private void resetActivityState() {
        Logging.info(TAG, "resetActivityState");
        // If the switch to login is refused, for example while connected or finishing, the
        // connected flag is set, so the next onResume takes its reset branch, clears it and shows
        // login.
        if (!changeFragment(ScreenState.LOGIN)) {
            fragmentState.setConnected(true);
        }
    }

    /**
     * Stores the new state unconditionally and always reports success.
     */
    private boolean updateFragmentState(ScreenState newState) {
        fragmentState.setState(newState);
        return true;
    }

    void restoreFragmentState() {
        // Any stored state other than EMPTY is shown again; for LOGIN with no left pane, this
        // rebuilds both panes.
        if (fragmentState.getState() == ScreenState.EMPTY) {
            changeFragment(ScreenState.LOGIN);
        } else {
            changeFragment(fragmentState.getState());
        }
    }

    private void initFragment(String defaultMeetingID) {
        final FragmentTransaction transaction = getBackstackHost().beginTransaction();
        // Builds only when no login fragment is held; the LOGIN branch of changeFragment clears
        // the reference before calling here.
        if (transaction != null && loginFragment == null) {
            fragmentState.setState(ScreenState.LOGIN);
            loginFragment = MeetingFragmentLogin.newInstance(defaultMeetingID);
            loginFragment.setOnConnectToMeetingListener(connectToMeetingListener);
            statusConnectFragment = new MeetingFragmentStatusConnect();

            transaction.replace(ViewIds.meeting_main_fragment_right_content, loginFragment);
            transaction.setTransition(4099);
            transaction.replace(ViewIds.meeting_main_fragment_left_content, statusConnectFragment);
            transaction.setTransition(4099);
            transaction.commitAllowingStateLoss();
        } else {
            Logging.error(TAG, "initFragment: login fragment not null");
        }
    }

    private void handleReceivedConferenceData() {
        Logging.info(TAG, "handleReceivedConferenceData");
        // Only a session info pane created by a MEETINGINFO switch is refreshed; while the field
        // is still null, conference data is ignored.
        if (sessionInfoFragment != null)
            sessionInfoFragment.refresh();
    }

    private void checkPendingMeetingId() {
        // The pending value is taken once, so only the first onCreate or onNewIntent after it was
        // set posts the connect.
        final String mid = PendingValue.getInstance().takeValue();

        if (mid != null) {
            fragmentState.setTitle(mid);
            // The id is kept as title so the login pane shows it, and the connect runnable is
            // posted on the link view with a 500 ms delay, so it runs after the current lifecycle
            // call has returned.
            findViewById(ViewIds.meeting_main_teamviewer_link).postDelayed(new MeetingActivityRunnable(this, mid), 500);
        }
    }
}
