package app.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After the log page loads, scrolls it down to the end.
 */
class LogWebViewClient extends WebViewClient
{
	final ShowEventLogFragment fragment;

	LogWebViewClient(ShowEventLogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Jump to the end of the log once the page has loaded.
		view.postDelayed(new PageDownRunnable(this, view), 200);
	}
}
