/*
 * Holds process-wide state for the app as its Android Application object, and offers static
 * helpers that reach it through the instance stored in onCreate. Those helpers cover main-thread
 * toasts, localized string formatting and app-flavour checks by package-name prefix, so they must
 * not run before onCreate. onCreate sets logging, seeds preferences on a first start on a large
 * screen, creates the keep-alive manager, and records the screen orientation that
 * onConfigurationChanged compares against. Notifications are built here and one is stored before
 * the background service starts; the reconnect dialog is kept in a field until
 * dismissReconnectDialog clears it.
 */
package com.ixnevan.teamviewerlib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixnevan.corelib.logging.Logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import app.core.ActivityTracker;
import app.core.ApplicationActionTask;
import app.core.ApplicationCloseListener;
import app.core.BackgroundService;
import app.core.ClientInfo;
import app.core.ConnectionState;
import app.core.ContextHolder;
import app.core.CrashLogHandler;
import app.core.DialogEvent;
import app.core.DialogBuilder;
import app.core.DispatchTarget;
import app.core.InputMethod;
import app.core.KeepAliveManager;
import app.core.LocalConstraints;
import app.core.MemoryMonitor;
import app.core.MessageBus;
import app.core.NotificationHelper;
import app.core.PreferredResolution;
import app.core.R;
import app.core.RemoteFlags;
import app.core.DialogManager;
import app.core.SessionCloser;
import app.core.SessionManager;
import app.core.SingletonManager;
import app.core.TimerHelper;
import app.core.ToastRunnable;
import app.core.DialogListener;

public class TVApplication extends Application
{
	/**
	 * Set at the start of onCreate; every static helper below dereferences it without a null
	 * check, so calling them earlier throws a NullPointerException.
	 */
	private static TVApplication instance = null;

	private static Toast toast = null;
	private static Toast fallbackToast = null;
	
	/**
	 * Uninstalled in onTerminate; stays null if onCreate never ran.
	 */
	private CrashLogHandler networkMonitor = null;
	/**
	 * Created as the last step of onCreate and returned by getAppComponent; onTerminate calls
	 * goOffline on it.
	 */
	private KeepAliveManager keepAliveManager = null;

	private boolean active = true;

	/**
	 * Stays -1 until onCreate reads the configuration; -1 is none of the Configuration orientation
	 * values, so if it is never read, the first configuration change counts as an orientation
	 * change.
	 */
	private int orientation = -1;
	/**
	 * Set to true by onConfigurationChanged and cleared only through setOrientationChangeFlag.
	 */
	private boolean orientationChangeFlag = false;

	private boolean pendingFlag = false;

	/**
	 * startBackgroundService stores it before calling startService, so getNotification already
	 * returns it once the service is starting.
	 */
	private Notification notification = null;

	private DialogBuilder reconnectDialog = null;

	public static Toast getToast()
	{
		return toast;
	}

	/**
	 * Returns its argument so a caller can store and use the toast in one expression.
	 */
	public static Toast setToast(Toast toast)
	{
		TVApplication.toast = toast;
		return toast;
	}

	/**
	 * Static accessors that take the application explicitly rather than going through instance.
	 */
	public static DialogBuilder getReconnectDialog(TVApplication application)
	{
		return application.reconnectDialog;
	}

	public static DialogBuilder setReconnectDialog(TVApplication application, DialogBuilder reconnectDialog)
	{
		application.reconnectDialog = reconnectDialog;
		return reconnectDialog;
	}

	public static final TVApplication getInstance()
	{
		return instance;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public final void startBackgroundService(Notification notification)
	{
		Logging.debug("TVApplication", "starting service");
		setNotification(notification);
		startService(new Intent(getApplicationContext(), BackgroundService.class));
	}

	public final void stopBackgroundService()
	{
		Logging.debug("TVApplication", "stopping service");
		stopService(new Intent(getApplicationContext(), BackgroundService.class));
	}

	public final Notification createNotification(String contentTitle, String contentText, String subText,
												 int iconId, boolean ongoing)
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP reuses
		// the activity if it is already on top instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification notification = buildNotification(contentTitle, contentText, subText, iconId, ongoing,
													  intent);
		return notification;
	}

	public final Notification buildNotification(String contentTitle, String contentText, String subText,
												int iconId, boolean ongoing, Intent intent)
	{
		Context context = getApplicationContext();

		// Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
		// PendingIntent, so a later call replaces the intent data of an earlier one;
		// FLAG_IMMUTABLE satisfies the explicit mutability Android requires on newer targets.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
																0,
																intent,
																PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		long when = System.currentTimeMillis();

		NotificationHelper.Builder notificationBuilder = new NotificationHelper.Builder(context);
		notificationBuilder.setSmallIcon(iconId);
		notificationBuilder.setSubText(subText);
		notificationBuilder.setWhen(when);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setContentTitle(contentTitle);
		notificationBuilder.setContentIntent(pendingIntent);
		final Notification notification = notificationBuilder.build();
		// The assignment replaces whatever flags the builder set rather than adding
		// FLAG_ONGOING_EVENT to them.
		if(ongoing)
			notification.flags = Notification.FLAG_ONGOING_EVENT;

		return notification;
	}

	public final void setNotification(Notification notification)
	{
		this.notification = notification;
	}

	public final Notification getNotification()
	{
		return notification;
	}

	public final void showNotification(Notification notification, int id)
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing NotificationManager is only logged; the notification is silently not shown.
		if(null != notificationManager)
			notificationManager.notify(id, notification);
		else
			Logging.error("TVApplication", "showNotification: NotificationManager is NULL");
	}

	public final void cancelNotification(int id)
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(null != notificationManager)
			notificationManager.cancel(id);
		else
			Logging.error("TVApplication", "showNotification: NotificationManager is NULL");
	}

	public final void scheduleTask(int resultPage, int delayInMs)
	{
		// Runs once after delayInMs, handing resultPage and this application to
		// ApplicationActionTask.
		new TimerHelper(new ApplicationActionTask(this, resultPage)).schedule(delayInMs);
	}

	@Override
	public final void onCreate()
	{
		super.onCreate();

		// Must come first: the preference editor below obtains its context through getInstance().
		instance = this;

		networkMonitor = new CrashLogHandler(this);

		ContextHolder.init(getBaseContext());

		// first start on a large screen: preset touch input and best-fit resolution
		if(isPreferencesEmpty() && LocalConstraints.getInstance().isLargeScreen())
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
			editor.putString("INPUT_METHOD", InputMethod.Touch.name());
			editor.putString("PREFERRED_RESOLUTION", PreferredResolution.BestFit.name());
			editor.commit();
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// If getFilesDir returns null, the log directory is left unchanged and logging still
		// starts.
		File filesDir = this.getFilesDir();
		if (filesDir != null) {
			Logging.setLogDirectory(filesDir.getAbsolutePath());
		}

		Logging.start(true, getApplicationContext());

		ClientInfo clientInfo = ClientInfo.getInstance();
		if(null != clientInfo)
		{
			String version = clientInfo.getVersionString();
			String build = String.valueOf(clientInfo.getVersionBuild());
			String clientId = String.valueOf(clientInfo.getClientId());
			String tvId = String.valueOf(clientInfo.getTimeoutMs());
			String mid = clientInfo.getMid();
			String androidVersion = ClientInfo.getAndroidVersion();

			// The pattern ends in a space.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy '-' HH:mm:ss ", Locale.US);
			String creationTime = sdf.format(clientInfo.getCreated());
			// Build.TIME is the build time of the Android system image in milliseconds, not the
			// app's build time.
			String buildTime = sdf.format(new Date(Build.TIME));

			Logging.writeStartHeader(version, build, clientId, tvId, mid, androidVersion, creationTime, buildTime);
		}
		Logging.info("App startup", "TeamViewer startup");

		// A null preferences object is only logged; startup continues.
		if(null == preferences)
			Logging.error("TVApplication", "could not access preferences");

		Logging.info("App startup", "Network status detection");
		// The returned object is discarded; the call is made only for what getInstance itself
		// does.
		ConnectionState.getInstance();

		MemoryMonitor memoryMonitor = MemoryMonitor.getInstance();
		memoryMonitor.logMemoryInfo();

		Resources resources = getResources();
		if(null != resources)
		{
			// Records the starting orientation so the first onConfigurationChanged compares
			// against the real value instead of -1.
			Configuration configuration = resources.getConfiguration();
			if(null != configuration)
				orientation = configuration.orientation;
		}

		RemoteFlags.refreshDefaultFlags();

		Logging.info("App startup", "Network startup");

		keepAliveManager = new KeepAliveManager();
	}

	@Override
	public final void onTerminate()
	{
		// Teardown order: crash handler removed, singletons released, keep-alive taken offline,
		// and logging stopped last so the earlier steps can still log.
		super.onTerminate();

		Logging.info("TVApplication", "TeamViewer shutdown");

		if(null != networkMonitor)
		{
			networkMonitor.uninstall();
		}

		SingletonManager.release();

		keepAliveManager.goOffline();

		Logging.start(false, null);
	}

	@Override
	public final void onLowMemory()
	{
		super.onLowMemory();

		Logging.warning("TVApplication", "Android reported low memory");

		int resultID;
		// Picks the message by session type, e.g. a Meeting connection gives
		// warningMessage_LowOnMemoryInMeetingSession, and any mode other than the two listed gives
		// the generic warning.
		switch(SessionManager.getInstance().getConnectionMode())
		{
		case RemoteControl:
			resultID = R.string.warningMessage_LowOnMemoryInRemoteControlSession;
			break;
		case Meeting:
			resultID = R.string.warningMessage_LowOnMemoryInMeetingSession;
			break;
		default:
			resultID = R.string.warningMessage_LowOnMemory;
			break;
		}
		TVApplication.showToastResource(resultID);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfiguration)
	{
		super.onConfigurationChanged(newConfiguration);

		// For example, going from portrait (1) to landscape (2) stores 2 and sets the flag, while
		// a change such as locale leaves the orientation equal and is only logged.
		if(newConfiguration.orientation != orientation)
		{
			orientation = newConfiguration.orientation;

			setOrientationChangeFlag(true);
			Logging.info("TVApplication", "Orientation changed");
		}
		else
		{
			Logging.info("TVApplication", "Configuration changed");
		}
	}

	public final KeepAliveManager getAppComponent()
	{
		return keepAliveManager;
	}

	public static final void showToastMessage(String message)
	{
		// The toast is posted to the main dispatcher, so this can be called from any thread.
		DispatchTarget.MAIN.dispatch(new ToastRunnable(message));
	}

	public static final void showToastResource(int stringResourceId)
	{
		TVApplication application = TVApplication.getInstance();
		String messageText = application.getString(stringResourceId);
		if(null != messageText)
			showToastMessage(messageText);
	}

	public static final String formatString(int format, Object... args)
	{
		Locale locale = Locale.getDefault();
		return formatStringForLocale(locale, format, args);
	}

	/**
	 * Uses the string resource as the format. If the format and arguments do not match, for
	 * example "%d" given a String, the exception is caught and logged, and the raw unformatted
	 * string is returned. The locale changes number output, so "%.1f" with 1.5 gives "1.5" for
	 * English and "1,5" for German.
	 */
	public static final String formatStringForLocale(Locale locale, int format, Object... args)
	{
		TVApplication application = TVApplication.getInstance();

		String formatLocalized = application.getString(format);

		String result = formatLocalized;
		if(null != result)
		{
			try
			{
				result = String.format(locale, formatLocalized, args);
			}
			catch (IllegalFormatException e)
			{
				e.printStackTrace();
				String message = "formatString() " + e.getMessage();
				Logging.error("TVApplication", message + " with format=" + formatLocalized);
			}
		}

		return result;
	}

	public void showReconnectDialog()
	{
		final MessageBus messageBus = DialogManager.getMessageBus();
		final DialogBuilder view = messageBus.createDialog();
		view.setCancelable(true);
		view.setTitle(R.string.message_TcpReconnectStarted_Title);
		view.setMessage(R.string.message_TcpReconnectStarted);
		view.setPositiveButton(R.string.ok);
		// The event name links the positive button to the field of the same name on this object,
		// which addDialogEvent is given as the target.
		final DialogEvent button1 = new DialogEvent("reconnectDialogMessagePositive", view.getDialogId(), DialogEvent.DialogEventType.Positive);
		messageBus.addDialogEvent(this, button1);
		view.show();
		// Stored only after show, so the field refers to a dialog that has already been shown.
		reconnectDialog = view;
	}

	public void dismissReconnectDialog()
	{
		DialogBuilder reconnectDialog = this.reconnectDialog;
		// The field is cleared before dismiss is called, so a nested call made during dismiss sees
		// null and does not dismiss the same dialog again.
		this.reconnectDialog = null;
		if(null != reconnectDialog)
			reconnectDialog.dismiss();
	}

	public final boolean getOrientationChangeFlag()
	{
		return orientationChangeFlag;
	}

	public final void setOrientationChangeFlag(boolean orientationChangeFlag)
	{
		// Logs only on a true-to-false change; setting the same value again is silent.
		if(this.orientationChangeFlag && !orientationChangeFlag)
			Logging.info("TVApplication", "flag orientationchange reset");

		this.orientationChangeFlag = orientationChangeFlag;
	}

	public final boolean getPendingFlag()
	{
		return pendingFlag;
	}

	public final void setPendingFlag(boolean pendingFlag)
	{
		this.pendingFlag = pendingFlag;
	}

	public static final boolean isMeeting()
	{
		TVApplication application = TVApplication.getInstance();

		String packageName = application.getPackageName();

		// Prefix match, so "com.ixnevan.meeting.beta" also counts. None of the three flavour
		// tokens is a prefix of another, so at most one of isMeeting, isRemoteControl and
		// isQuickSupport is true.
		String token = "com.ixnevan.meeting";
		// A null package name is logged and treated as not this flavour; the same holds in the two
		// checks below.
		if(null == packageName)
		{
			Logging.error("TVApplication", "isMeeting() could not obtain package name");
			return false;
		}

		return packageName.startsWith(token);
	}

	public static final boolean isRemoteControl()
	{
		TVApplication application = TVApplication.getInstance();

		String packageName = application.getPackageName();

		String token = "com.ixnevan.teamviewer";
		if(null == packageName)
		{
			Logging.error("TVApplication", "isRemoteControl() could not obtain package name");
			return false;
		}
		return packageName.startsWith(token);
	}

	public static final boolean isQuickSupport()
	{
		TVApplication application = TVApplication.getInstance();

		String packageName = application.getPackageName();

		String token = "com.ixnevan.quicksupport";
		if(null == packageName)
		{
			Logging.error("TVApplication", "isQuickSupport() could not obtain package name");
			return false;
		}

		return packageName.startsWith(token);
	}

	public static final boolean isVoipEnabled()
	{
		// Meeting audio is part of the meeting flavour.
		return isMeeting();
	}

	public static final boolean isRemoteAudioEnabled()
	{
		// Short-circuits, so preferences are read only for the remote-control flavour; a missing
		// key counts as enabled.
		return isRemoteControl()
			&& PreferenceManager.getDefaultSharedPreferences(getInstance()).getBoolean("ENABLE_REMOTE_AUDIO", true);
	}

	/**
	 * True while one of the app's activities is started.
	 */
	public static final boolean isInForeground()
	{
		return ActivityTracker.getInstance().getStartedActivity() != null;
	}

	public final boolean isPreferencesEmpty()
	{
		boolean isEmpty = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String, ?> map = sharedPreferences.getAll();
		// Any stored key, whatever its value, makes preferences non-empty; onCreate uses this test
		// to detect a first start.
		if(map.size() <= 0)
			isEmpty = true;

		return isEmpty;
	}

    /**
     * Its name is the same string given to DialogEvent in showReconnectDialog, so a rename
     * changes that pairing.
     */
    public DialogListener reconnectDialogMessagePositive = new ApplicationCloseListener(this);

    /**
     * Like the listener above, it is built during field initialisation when the application object
     * is constructed, before onCreate runs, and it is handed this directly.
     */
    public DialogListener dialogMessagePositive = new SessionCloser(this);
}
