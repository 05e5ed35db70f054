/*
 * Hosts a WebView in a frame that also stacks a message text and a centred progress spinner, and
 * switches which of the three is shown as content loads. setValue is the entry point. A zip-file
 * code source is served from its cached unzipped folder, or is first downloaded and unzipped off
 * the main thread by loadHtmlBundle; showHtmlBundle then turns the folder into a file URL and
 * calls startBrowser. Any other source goes straight to startBrowser, which installs the clients,
 * binds a JsApi bridge over a per-source work folder and loads a URL or inline HTML. Background
 * downloads are RxJava singles whose subscriptions share one composite that onDestroyView clears.
 */
package com.solrafen.norranex.ui.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.api.JsApi;
import com.solrafen.norranex.asynctask.FileLoader;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.interfaces.ActivityLifecycleListener;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;
import com.solrafen.norranex.values.SWebViewValue;

import java.io.File;
import java.net.URLEncoder;

import kotlin.io.FilesKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Implements the activity and view lifecycle listeners and the back-button listener, so the host
 * can forward pause and resume, view teardown and back presses to the embedded browser.
 */
public class SWebView extends FrameLayout implements
		ActivityLifecycleListener, ViewLifecycleListener, BackButtonListener,
		SView<SWebViewValue>
{
	/**
	 * Holds the subscriptions started by onDownloadDocument and loadHtmlBundle, so that clearing
	 * it in onDestroyView unsubscribes all of them at once.
	 */
	private final CompositeSubscription compositeSubscription = new CompositeSubscription();

	/**
	 * Rebuilt on every startBrowser call and exposed to page scripts under the name NorranexDroid;
	 * it stays null until startBrowser first runs, which is why onPause checks it.
	 */
	private JsApi jsApi;
	private final WebView webView;
	private final TextView emptyText;
	private final LinearLayout progressLayout;

	private final ProgressBar progressBar;
	private final TextView progressLabel;

	private String controlId;
	private NorranexFrame frame;
	private SWebViewValue value;

	/**
	 * When true, the next setValue only stores the value, skips reloading and resets the flag, so
	 * exactly one update passes without restarting the browser.
	 */
	private boolean isJsApiResume;

	/**
	 * Adds the children in z-order: the WebView at the back, the message text over it, and the
	 * progress layout on top, centred in the frame. The text and the progress layout start hidden.
	 * Only the control's id and frame are kept here; content arrives later through setValue.
	 */
	public SWebView(final Context context, final Control control)
	{
		super(context);
		this.webView = new CustomWebView(context);
		this.addView(
				webView,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

		emptyText = new TextView(context);
		emptyText.setVisibility(View.GONE);
		this.addView(emptyText, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		progressLayout = new LinearLayout(context);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		// The padding is applied to the progress label only.
		int padding = getResources().getDimensionPixelSize(
				R.dimen.small_padding_size);
		progressLayout.setVisibility(View.GONE);
		progressBar = new ProgressBar(context);
		progressLabel = new TextView(context);
		progressLabel.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressLayout.addView(progressBar, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressLayout.addView(progressLabel, layoutParams);

		FrameLayout.LayoutParams frameParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(progressLayout, frameParams);
		controlId = control.getControlId();
		frame = control.getFrame();

	}

	/**
	 * A WebView preset for zoomable, wide-viewport pages with JavaScript and DOM storage on, which
	 * also takes touch scrolling away from its parent when the page is taller than the view.
	 */
	public static class CustomWebView extends WebView
	{

		public CustomWebView(Context context)
		{
			super(context);
			init();
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void init()
		{
			final WebSettings settings = getSettings();
			settings.setSupportZoom(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			// Lets scripts open windows without a user gesture.
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setBlockNetworkLoads(false);
			settings.setBlockNetworkImage(false);
			settings.setDomStorageEnabled(true);
			// The mixed content API exists only from Lollipop on; NEVER_ALLOW keeps an https page
			// from loading http subresources.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}

			setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			// These default clients are replaced in startBrowser, except the page client when the
			// value asks for a new web tab.
			setWebChromeClient(new WebChromeClient());
			getSettings().setPluginState(WebSettings.PluginState.ON);
			setWebViewClient(new WebViewClient());

			// Every touch is passed to ViewUtils.processInnerScroll; returning false lets the
			// WebView's own touch handling still run.
			setOnTouchListener((v, event) -> {
                ViewUtils.processInnerScroll(CustomWebView.this, event);
                return false;
            });

			// Remote debugging of page contents is turned on only when the app is built
			// debuggable, and the call needs KitKat or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				WebView.setWebContentsDebuggingEnabled(
						(getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
			setPadding(0, 0, 0, 0);
			setInitialScale(100);
		}

		/**
		 * When the page is taller than the view, the parent is asked not to intercept the gesture,
		 * so drags scroll the page rather than the enclosing container; the event itself still
		 * goes through the default handling.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			if(checkIsScrollNeeded())
			{
				ViewParent rootView = getParent();
				if (rootView != null)
				{
					rootView.requestDisallowInterceptTouchEvent(true);
				}
			}
			return super.onInterceptTouchEvent(ev);
		}

		/**
		 * Compares the content height plus the vertical padding with the view's height. Example:
		 * content 1200 with no padding in an 800-pixel-high view returns true.
		 */
		private boolean checkIsScrollNeeded()
		{
			int desiredHeight = getContentHeight() + getPaddingBottom() + getPaddingTop();
			int height = getHeight();
			return height < desiredHeight;
		}

	}

	/**
	 * Pausing also unregisters the JsApi listeners; onResume resumes only the WebView and does not
	 * touch jsApi.
	 */
	@Override
	public void onPause()
	{
		webView.onPause();
		if (jsApi != null)
		{
			jsApi.unregisterListeners();
		}
	}

	@Override
	public void onResume()
	{
		webView.onResume();
	}

	public void showHtmlBundle(File indexFile)
	{
		String url = Uri.fromFile(indexFile) + "/" + value.getIndexPath();

		value.setUrl(url + "?user=" + URLEncoder.encode(Utils.getUserInfoInJSON()));
		startBrowser();
	}

	/**
	 * Requires value to be set. For a PDF viewer while offline, it first shows a cached copy of
	 * the PDF, or a not-found page, instead of loading the URL. It then installs the
	 * progress-aware chrome client, a fresh JsApi bridge and the download listener, and a custom
	 * page client unless the value asks for a new web tab. Finally it loads the URL, or the inline
	 * HTML when there is no URL.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void startBrowser()
	{
		final File resultFile;
		WebSettings settings = webView.getSettings();
		// For ordinary pages this branch only logs the user agent; all other setup below is
		// shared.
		if (!value.isPDFViewer())
		{
			Timber.d(settings.getUserAgentString());
		}
		else
		{
			if (!Utils.isConnected())
			{
				// The cache entry is derived from the URL with a pdf extension whether or not a
				// download ever stored it, so exists() decides which page is shown.
				resultFile = InternalStorageProvider.getInstance().getAppStorage()
						.downloads().newCachedFile(value.getUrl(), "pdf", 2);
				if (resultFile.exists())
				{
					webView.loadData("<HTML><BODY><h3>Tap to open file.</h3></BODY></HTML>", "text/html", "utf-8");

					// Replaces CustomWebView's inner-scroll listener. When the finger lifts, the
					// cached PDF opens in an external viewer through a FileProvider URI. Returning
					// true consumes every touch, so the placeholder page itself never reacts.
					webView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v,
								MotionEvent event)
						{
							if(event.getAction()== MotionEvent.ACTION_UP)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri fileUri = FileUtils.convertUriForFileProvider(v.getContext(), resultFile);
								intent.setDataAndType(fileUri, "application/pdf");
								FileUtils.grantUriPermissionForFileProvider(v.getContext(), fileUri, intent);

								v.getContext().startActivity(intent);
							}
							return true;
						}
					});
				}
				else
				{
					webView.loadData("<HTML><BODY><h3>File not found.</h3></BODY></HTML>", "text/html", "utf-8");
				}
			}
		}
		// The spinner hides the WebView (INVISIBLE) until the chrome client sees progress 100; a
		// load that never reports 100 leaves the page hidden behind the spinner.
		showProgress(Utils.getLocalString("loadingLabel"));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webview,
					int progress)
			{
				if (progress == 100)
				{
					// Any exception from hideProgress is swallowed, so a progress callback can
					// never crash the page load.
					try
					{
						hideProgress();
					}
					catch (Exception ignored)
					{
					}
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback)
			{
				// The last argument keeps the decision for this origin, so the page is not asked
				// again.
				if (callback != null)
				{
					// grant geolocation only if the app itself holds a location permission
					callback.invoke(origin, hasLocationPermissions(), true);
				}
			}

			// Either the fine or the coarse location permission is enough to return true.
			private boolean hasLocationPermissions()
			{
				PackageManager pm = getContext().getPackageManager();
				String pkgName = getContext().getPackageName();
				return PackageManager.PERMISSION_GRANTED == pm.checkPermission(
						Manifest.permission.ACCESS_FINE_LOCATION, pkgName)
						|| PackageManager.PERMISSION_GRANTED == pm.checkPermission(
								Manifest.permission.ACCESS_COARSE_LOCATION,
								pkgName);
			}
		});

		// getWorkFolder returns null when the value has no URL, HTML or zip source; the bridge is
		// created and registered in that case too.
		jsApi = new JsApi(this.getContext(), this.webView, getWorkFolder());
		webView.addJavascriptInterface(jsApi, "NorranexDroid");

		// Files the page starts downloading go through onDownloadDocument instead of being loaded
		// in the WebView.
		webView.setDownloadListener(this::onDownloadDocument);

		// A new web tab keeps the plain WebViewClient set in CustomWebView, so the mailto and
		// intent handling below does not apply to it.
		if (!value.isNewWebTab())
		{
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					Timber.v("Started loading url: " + url);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					Timber.v("Finished loading url: " + url);
				}

				@Override
				public void onLoadResource(WebView view, String url)
				{
					super.onLoadResource(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// A mailto link becomes a send intent built from its recipient, subject, body
					// and cc; the page is then reloaded and the URL reported as handled. The cast
					// assumes the view's context is an Activity.
					if (MailTo.isMailTo(url))
					{
						Activity activity = ((Activity) getContext());
						if (activity != null)
						{
							MailTo mailTo = MailTo.parse(url);
							activity.startActivity(newEmailIntent(mailTo.getTo(),
									mailTo.getSubject(), mailTo.getBody(),
									mailTo.getCc()));
							view.reload();
							return true;
						}
					}
					else if (url.startsWith("intent:") && url.contains("market"))
					{
						// intent: URLs that mention market are swallowed, so they are neither
						// loaded nor launched. Every other URL returns false and loads in the
						// WebView, including a mailto link when no activity is found.
						return true;
					}
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					Timber.e("Error: " + errorCode + ", " + description + ", "
							+ failingUrl);
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error)
				{
					Timber.e("Loading site with untrusted SSL certificate. "
							+ error.toString());
					Toast.makeText(view.getContext(),
							"Can't load page. Invalid certificate",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// A URL takes precedence over inline HTML when both are set.
		if (StringUtils.isNotBlank(value.getUrl()))
		{
			// offline, the PDF viewer keeps the cached file's page shown above
			if (!value.isPDFViewer() || Utils.isConnected())
			{
				openUrl(value.getUrl(), value.isPDFViewer());
			}
		}
		else if (StringUtils.isNotBlank(value.getHtml()))
		{
			Timber.d("HTML: " + value.getHtml());
			// Inline HTML uses the asset folder as its base, so relative paths resolve to bundled
			// assets. The #CDATAOPEN and #CDATACLOSE markers are turned back into CDATA delimiters
			// before loading.
			webView.loadDataWithBaseURL(
					"file:///android_asset/",
					value.getHtml().replace("#CDATAOPEN", "<![CDATA[")
							.replace("#CDATACLOSE", "]]>"), "text/html", "utf-8",
					"");
		}
	}

	private void openUrl(String url, boolean isPdf)
	{
		Uri uri;
		if (isPdf)
		{
			Timber.d("PDF: " + url);
			// show the pdf through the embedded Google Docs viewer
			uri = Uri.parse("https://docs.google.com/gview?embedded=true&url="
					+ url);
		}
		else
		{
			Timber.d("URL: " + url);
			uri = Uri.parse(url);
			if (StringUtils.isEmpty(uri.getScheme()))
			{
				uri = Uri.parse("http://" + url);
			}
		}
		String urlString = uri.toString();
		Timber.v("Load url: " + urlString);
		webView.loadUrl(urlString);
	}

	/**
	 * Picks the key for JsApi's work folder: the zip URL for zip sources, else the page URL, else
	 * the inline HTML text itself. The folder is the cache entry for that key plus _jsapi, created
	 * when it is missing; null is returned when no key exists.
	 */
	private File getWorkFolder()
	{
		String codeSource = null;
		if ("Zip file".equals(value.getCodeSource()))
		{
			codeSource = value.getZipFileUrl();
		}
		else if (StringUtils.isNotBlank(value.getUrl()))
		{
			codeSource = value.getUrl();
		}
		else if (StringUtils.isNotBlank(value.getHtml()))
		{
			codeSource = value.getHtml();
		}

		if (codeSource == null)
		{
			Timber.e("SWebViewValue does not contain a link to resource");
			return null;
		}

		File appUidFolder = InternalStorageProvider.getInstance()
				.getAppStorage().downloads()
				.newCachedFile(codeSource + "_jsapi");
		if (appUidFolder != null && !appUidFolder.exists())
		{
			appUidFolder.mkdirs();
		}
		return appUidFolder;
	}

	/**
	 * Only the non-null fields are added. The body is parsed from HTML into styled text, and the
	 * intent type is text/html.
	 */
	private Intent newEmailIntent(String address, String subject, String body,
			String cc)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (address != null)
		{
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		}
		if (body != null)
		{
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
		if (subject != null)
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (cc != null)
		{
			intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		}
		intent.setType("text/html");
		return intent;
	}

	@Override
	public NorranexFrame getFrame()
	{
		return frame;
	}

	@Override
	public void setFrame(NorranexFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public boolean isVisible()
	{
		return ViewUtils.isVisible(this);
	}

	@Override
	public SWebViewValue getValue()
	{
		return value;
	}

	/**
	 * Zip sources reuse an existing unzipped folder, are downloaded when online, or show a message
	 * when offline; every other source goes straight to startBrowser. The folder is keyed by the
	 * zip URL, the same key loadHtmlBundle unzips into.
	 */
	@Override
	public void setValue(SWebViewValue value)
	{
		this.value = value;
		if (isJsApiResume)
		{
			isJsApiResume = false;
			return;
		}

		if ("Zip file".equals(value.getCodeSource()))
		{
			File unzippedFolderInCache = InternalStorageProvider.getInstance()
					.getAppStorage().downloads()
					.newCachedFile(value.getZipFileUrl());

			if (unzippedFolderInCache != null && unzippedFolderInCache.exists())
			{
				showHtmlBundle(unzippedFolderInCache);
			}
			else
			{
				if (Utils.isConnected())
				{
					loadHtmlBundle(value.getZipFileUrl());
				}
				else
				{
					showMessage("Can't download HTML bundle.\n No Internet connection");
				}
			}
		}
		else
		{
			startBrowser();
		}
	}

	@Override
	public String getControlId()
	{
		return controlId;
	}

	@Override
	public void setControlId(String controlId)
	{
		this.controlId = controlId;
	}

	@Override
	public boolean isViewEnabled()
	{
		return isEnabled();
	}

	@Override
	public void setViewEnabled(boolean enabled)
	{
		setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible)
	{
		ViewUtils.setVisible(this, visible);
	}

	/**
	 * Steps back in the page history and returns true when there is an earlier page; otherwise it
	 * returns false so the host handles the press.
	 */
	@Override
	public boolean onBackButtonPressed()
	{
		boolean canGoBack = webView.canGoBack();
		if (canGoBack)
		{
			webView.goBack();
		}
		return canGoBack;
	}

	/**
	 * Only the pending background work is cancelled here; the WebView is left as is.
	 */
	@Override
	public void onDestroyView()
	{
		compositeSubscription.clear();
	}

	/**
	 * The file goes out through a chooser with a FileProvider URI and its MIME type. The resolve
	 * check avoids startActivity failing when no installed app handles that type; a toast is shown
	 * instead.
	 */
	protected void openDocument(File file)
	{
		final Context context = getContext();

		final Intent downloadIntent = new Intent(Intent.ACTION_VIEW);

		final String mimeType = FileUtils.getMimeType(context, file);
		Uri fileUri = FileUtils.convertUriForFileProvider(context, file);
		downloadIntent.setDataAndType(fileUri, mimeType);
		FileUtils.grantUriPermissionForFileProvider(context, fileUri, downloadIntent);

		if (downloadIntent.resolveActivity(context.getPackageManager()) != null)
		{
			context.startActivity(Intent.createChooser(downloadIntent, ""));
		}
		else
		{
			Timber.e("No applications to open file found on device");
			showToast("No applications to open file found on device");
		}
	}

	private void showToast(String text)
	{
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setSViewListener(SViewListener viewListener)
	{
		//no need to implement
	}

	/**
	 * The WebView is set INVISIBLE rather than GONE, so it keeps its size while loading behind the
	 * spinner. A blank label hides the label view, which is what the download callers get by
	 * passing an empty string.
	 */
	public void showProgress(String label)
	{
		emptyText.setVisibility(GONE);
		webView.setVisibility(INVISIBLE);
		progressLayout.setVisibility(VISIBLE);

		int labelVisibility = StringUtils.isBlank(label) ? GONE : VISIBLE;
		progressLabel.setVisibility(labelVisibility);
		progressLabel.setText(label);
	}

	public void hideProgress()
	{
		emptyText.setVisibility(GONE);
		webView.setVisibility(VISIBLE);
		progressLayout.setVisibility(GONE);
	}

	/**
	 * Replaces the page with the text: the WebView and the spinner are both removed from layout.
	 */
	private void showMessage(String message)
	{
		emptyText.setVisibility(VISIBLE);
		webView.setVisibility(GONE);
		progressLayout.setVisibility(GONE);
		emptyText.setText(message);
	}

	/**
	 * Only the URL is used; the user agent, disposition, MIME type and length are ignored.
	 * FileLoader runs on an io thread, and the result comes back on the main thread, which either
	 * opens the file or shows the error message in place of the page. The isUnsubscribed checks
	 * stop a result being delivered after onDestroyView has cleared the subscription.
	 */
	private void onDownloadDocument(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
	{
		showProgress("");
		Subscription subscription = Single.create((SingleSubscriber<? super File> subscriber) -> {
            try
            {
                File file = new FileLoader(url).load();
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onSuccess(file);
                }
            }
            catch (Exception e)
            {
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<File>() {
					@Override
					public void onSuccess(File file)
					{
						hideProgress();
						openDocument(file);
					}

					@Override
					public void onError(Throwable error)
					{
						Timber.e(error);
						showMessage(error.getMessage());
					}
				});
		compositeSubscription.add(subscription);
	}

	/**
	 * Downloads the zip on an io thread and unzips it into the cache folder keyed by the URL,
	 * which is the folder setValue looks for next time; on success the bundle is shown on the main
	 * thread. A non-success HTTP response is thrown as an exception carrying its message, so it
	 * takes the same cleanup and error path as a network failure.
	 */
	private void loadHtmlBundle(final String url)
	{
		showProgress("");
		Single<File> observable = Single.create((SingleSubscriber<? super File> subscriber) -> {
            try
            {
                final File folder = InternalStorageProvider.getInstance()
                        .getAppStorage().downloads()
                        .newCachedFile(url);
                // The folder must exist before the unzip writes into it.
                folder.mkdir();

                final OkHttpClient client = HttpClientFactory
                        .createHttpClient();

                Request request = new Request.Builder().get().url(url).build();

                // try-with-resources closes the response on every path, including the thrown
                // non-success case.
                try (Response response = client.newCall(request).execute())
                {
                    if (response.isSuccessful())
                    {
                        FileUtils.unzip(response.body().byteStream(), folder);
                        if (!subscriber.isUnsubscribed())
                        {
                            subscriber.onSuccess(folder);
                        }
                    }
                    else
                    {
                        throw new Exception(response.message());
                    }
                }
            }
            catch (Exception e)
            {
                // a failed or partial bundle must not be taken for a cached one next time
                FilesKt.deleteRecursively(InternalStorageProvider.getInstance()
                        .getAppStorage().downloads().newCachedFile(url));
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onError(e);
                }
            }
        });

		Subscription subscription = observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<File>() {
					@Override
					public void onSuccess(File unzippedFolder)
					{
						hideProgress();
						showHtmlBundle(unzippedFolder);
					}

					@Override
					public void onError(Throwable error)
					{
						Timber.e(error);
						showMessage(error.getMessage());
					}
				});
		compositeSubscription.add(subscription);
	}
}
