/*
 * Screen that shows the log file in a web view with send, refresh and clear buttons. onCreateView
 * sets up the host's action bar and loads the log file from the activity's files directory, with
 * zoom on and JavaScript off. It also wires click listeners that each hold this fragment. The web
 * view reference exists only between onCreateView and onDestroyView. Outside that window,
 * reloadWebView logs an error instead of reloading.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnevan.corelib.logging.Logging;

public class ShowEventLogFragment extends FragmentUsingDialog
{
	private WebView webView = null;

	private View.OnClickListener sendEmailListener = new StorageIntentClickListener(this);

	private View.OnClickListener refreshListener = new ReloadClickListener(this);

	private View.OnClickListener clearLogListener = new ClearLogClickListener(this);

	/**
	 * Public dialog listeners exposed on the fragment; clearLogDialogPositive handles the confirm
	 * dialog that clearLogListener shows.
	 */
	public DialogListener infoPositive = new InfoDialogPositiveListener(this);

	public DialogListener clearLogDialogPositive = new ClearLogDialogPositiveListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final Activity activity = getActivity();

		// A host that is not an ActionBarBaseActivity only gets logged; the log view is still
		// built.
		if (activity instanceof ActionBarBaseActivity)
		{
			ActionBarBaseActivity actionBarActivity = (ActionBarBaseActivity) activity;
			CompatActionBarHelper actionBarHelper = actionBarActivity.getActionBarHelper();
			if (actionBarHelper != null)
			{
				actionBarHelper.setHomeAsUpEnabled(true);
			}
			else
			{
				Logging.error("ShowEventLogFragment", "ActionBarHelper is null!");
			}
			actionBarActivity.setTitle(AppResources.Strings.options_ShowEventlog);
			actionBarActivity.setMenuId(AppResources.Menus.empty_menu);
			actionBarActivity.setBackEnabled(true);
			actionBarActivity.reloadMenu();
		}
		else
		{
			Logging.error("ShowEventLogFragment", "Activity is not an ActionBarActivity!");
		}

		// The layout comes from getLayoutResId, so an overriding layout must still hold the web
		// view, send and clear ids; only the refresh button may be missing.
		View ret = inflater.inflate(getLayoutResId(), container, false);
		WebView wv = (WebView) ret.findViewById(AppResources.Ids.logEventWebView);
		WebSettings webSettings = wv.getSettings();
		if (webSettings != null)
		{
			webSettings.setBuiltInZoomControls(true);
			// JavaScript stays off because the page is only a local log file.
			webSettings.setJavaScriptEnabled(false);
			wv.invokeZoomPicker();
		}
		else
		{
			Logging.error("ShowEventLogFragment", "onCreateView: websettings is null");
		}

		if (activity != null)
		{
			wv.loadUrl("file://" + activity.getFilesDir().getAbsolutePath() + "/" + Logging.getLogFileName());
		}
		else
		{
			Logging.error("ShowEventLogFragment", "Activity is null!");
		}

		// LogWebViewClient scrolls to the end of the log each time a page, including a reload,
		// finishes loading.
		wv.setWebViewClient(new LogWebViewClient(this));
		webView = wv;

		ret.findViewById(AppResources.Ids.logEvent_SendEmail).setOnClickListener(sendEmailListener);
		View butt = ret.findViewById(AppResources.Ids.logEvent_Refresh);
		// The refresh button is optional in the layout, so it is null-checked; the send and clear
		// buttons are not.
		if (butt != null)
		{
			butt.setOnClickListener(refreshListener);
		}
		ret.findViewById(AppResources.Ids.logEvent_ClearLog).setOnClickListener(clearLogListener);
		return ret;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Dropping the reference makes later reloadWebView calls log an error instead of touching
		// a destroyed view.
		webView = null;
	}

	/**
	 * Writes the client's version and id into the log before it is mailed.
	 */
	final void prepareEmail()
	{
		ClientInfo clientInfo = ClientInfo.getInstance();
		Logging.info("ShowEventLogFragment", "sending event log, version " + clientInfo.getVersionString() + ", id " + clientInfo.getClientId());
	}

	/**
	 * Lets helper classes that hold the fragment start activities through it.
	 */
	final void launchIntent(Intent intent)
	{
		startActivity(intent);
	}

	protected int getLayoutResId()
	{
		return AppResources.Layouts.fragment_showeventlog;
	};

	/**
	 * Called by the refresh click and after the log is cleared; it re-reads the same file URL.
	 */
	final void reloadWebView()
	{
		if (webView != null)
		{
			webView.reload();
		}
		else
		{
			Logging.error("ShowEventLogFragment", "WebView is null!");
		}
	}
}
