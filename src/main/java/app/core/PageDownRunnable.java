/*
 * Scrolls a web view to the bottom. Whenever pageDown(true) reports that it did not scroll, the
 * runnable posts itself again after 200 ms.
 */
package app.core;

import android.webkit.WebView;

class PageDownRunnable implements Runnable
{
	final LogWebViewClient client;
	final WebView webView;

	PageDownRunnable(LogWebViewClient client, WebView webView)
	{
		this.client = client;
		this.webView = webView;
	}

	@Override
	public void run()
	{
		if (!webView.pageDown(true))
		{
			webView.postDelayed(this, 200);
		}
	}
}
