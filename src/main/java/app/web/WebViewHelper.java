package app.web;

import android.webkit.WebView;

/**
 * Helper for running scripts in a WebView. Currently does nothing.
 */
public class WebViewHelper {
	
	/**
	 * Nothing is run, so callers get no effect and no error.
	 */
	public static void runScript(String script, WebView view)
	{
		// dummy implementation
	}
}
