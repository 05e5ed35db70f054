package com.solrafen.norranex.api;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

/**
 * The object a web control's page reaches as "NorranexDroid", made for the page's context, web view and work
 * folder. It exposes no JavaScript methods yet, so it keeps none of them.
 */
public class JsApi
{
	/**
	 * Holding no reference means this object never keeps the web view or its context alive.
	 */
	public JsApi(Context context, WebView webView, File workFolder)
	{
	}

	/** Called when the page's view pauses; no listeners are registered while there are no JavaScript methods. */
	public void unregisterListeners()
	{
	}
}
