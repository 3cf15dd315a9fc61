package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.Command3.StringParam;
import app.core.OutgoingStreams.OutgoingStreamType;
import app.core.RSCommandType.ErrorCode;
import app.core.RSCommandType.ResultStatus;

/**
 * Lists the apps installed on this device, sends app icons and reports apps installed, replaced or
 * removed while the module runs. An app is listed under its package name with its label (MP_NAME)
 * and whether it is a system app (MP_TYPE).
 */
public class AppsModule extends RsModule
{
	private static final String LOG_TAG = "ModuleApps";
	private static final int ICON_SIZE = 36;

	/**
	 * Package sizes received through ModuleStatsCallback, by package name.
	 */
	final Map<String, PackageStats> packageStats = new HashMap<String, PackageStats>();
	private final int instanceHash = hashCode();
	private final MonitorDataListener appEventsListener = new AppEventsMonitorListener(this);

	/**
	 * Holds the stats of one package request; the requesting thread waits on it until done.
	 */
	static class StatsHolder
	{
		PackageStats stats = null;
		boolean done = false;
		final AppsModule handler;

		StatsHolder(AppsModule handler)
		{
			this.handler = handler;
		}
	}

	public AppsModule()
	{
		super(ModuleType.Apps, 3L);
	}

	@Override
	protected boolean onInitialize()
	{
		setStreamType(OutgoingStreamType.StreamType_RS_Apps);
		return true;
	}

	@Override
	protected boolean onStart()
	{
		return MonitorSingleton.getInstance().addMonitor(SystemInfoType.AppEvents, instanceHash, appEventsListener);
	}

	@Override
	protected boolean onStop()
	{
		MonitorSingleton.getInstance().removeMonitor(SystemInfoType.AppEvents, instanceHash);
		return true;
	}

	@Override
	public boolean handleRsCommand(RSCommand command)
	{
		if (super.handleRsCommand(command))
			return true;

		switch (command.initCommandType())
		{
			case RSCmdGetInstalledApps:
				// the package manager queries take a while, so the list is built off this thread
				DispatchTarget.CACHEDTHREADPOOL.dispatch(new InstalledAppsRunnable(this));
				return true;
			case RSCmdGetIcon:
				handleGetIcon(command);
				return true;
			default:
				return false;
		}
	}

	/**
	 * @return the installed apps by package name
	 */
	NamedItemMap getInstalledApps()
	{
		final NamedItemMap apps = new NamedItemMap();
		final PackageManager packageManager = TVApplication.getInstance().getPackageManager();
		final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages)
		{
			final JsonParams app = new JsonParams(packageInfo.packageName);
			final ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo != null)
			{
				app.put(FeatureFlags.MP_NAME, String.valueOf(packageManager.getApplicationLabel(appInfo)));
				final boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				app.put(FeatureFlags.MP_TYPE, system ? FeatureFlags.ProcessType.System.getValue() : FeatureFlags.ProcessType.Installed.getValue());
			}
			apps.put(app);
		}
		return apps;
	}

	/**
	 * Each optional argument is left out of the response when it is null.
	 */
	void sendInstalledAppsResponse(ResultStatus result, ErrorCode error, String desc, String apps)
	{
		final RSCommand response = new RSCommand(RSCommandType.RSCmdGetInstalledAppsResponse);
		response.setInt(RSCommandType.ResultDataField.result, result.getCode());
		if (error != null)
			response.setInt(RSCommandType.ResultDataField.resultCode, error.getCode());
		if (desc != null)
			response.setNullTerminatedString(RSCommandType.ResultDataField.resultDescription, desc);
		if (apps != null)
			response.setString(RSCommandType.ResultDataField.data, apps);
		sendRsCommand(response, getStreamType());
	}

	/**
	 * Tells the partner that an app was installed, replaced or removed.
	 */
	void sendAppStateUpdate(String packageName, PackageChangeEvent.PackageChangeType changeType)
	{
		final RSCommandType.AppStateChange key;
		switch (changeType)
		{
			case installed:
				key = RSCommandType.AppStateChange.installed;
				triggerInfoFormatted(InfoLevel.Info, AppResources.Strings.rs_event_app_installed, packageName);
				break;
			case replaced:
				key = RSCommandType.AppStateChange.replaced;
				break;
			case removed:
				key = RSCommandType.AppStateChange.removed;
				triggerInfoFormatted(InfoLevel.Info, AppResources.Strings.rs_event_app_removed, packageName);
				break;
			default:
				Logging.warning(LOG_TAG, "sendAppStateUpdate: unknown change of " + packageName);
				return;
		}
		final RSCommand update = new RSCommand(RSCommandType.RSCmdAppStateUpdate);
		update.setNullTerminatedString(key, packageName);
		sendRsCommand(update, getStreamType());
	}

	private void handleGetIcon(RSCommand command)
	{
		final StringParam keyParam = command.getNullTerminatedString(RSCommandType.KeyField.key);
		if (keyParam.length <= 0)
		{
			Logging.error(LOG_TAG, "handleGetIcon(): key param missing");
			sendGetIconResponse(ResultStatus.failure, ErrorCode.missingParameter, null, null);
			return;
		}
		final String packageName = keyParam.value;
		final AppIconUtils.IconImage image = AppIconUtils.loadAppIcon(TVApplication.getInstance().getPackageManager(), packageName, ICON_SIZE, ICON_SIZE);
		if (image == null)
		{
			sendGetIconResponse(ResultStatus.failure, ErrorCode.packageNotFound, packageName, null);
			return;
		}
		sendGetIconResponse(ResultStatus.success, null, packageName, image);
	}

	private void sendGetIconResponse(ResultStatus result, ErrorCode error, String key, AppIconUtils.IconImage image)
	{
		final RSCommand response = new RSCommand(RSCommandType.RSCmdGetIconResponse);
		response.setInt(RSCommandType.KeyDataField.result, result.getCode());
		if (error != null)
			response.setInt(RSCommandType.KeyDataField.resultCode, error.getCode());
		if (key != null)
			response.setNullTerminatedString(RSCommandType.KeyDataField.key, key);
		if (image != null)
		{
			response.setInt(RSCommandType.KeyDataField.format, RSCommandType.ImageFormat.png.getCode());
			response.setBytes(RSCommandType.KeyDataField.data, image.data);
			response.setInt(RSCommandType.KeyDataField.width, image.width);
			response.setInt(RSCommandType.KeyDataField.height, image.height);
		}
		sendRsCommand(response, getStreamType());
	}
}
