/*
 * Exercises SWebView, which holds a WebView as its first child and a message TextView as its
 * second. The tests cover plain URLs, inline HTML, zipped bundles downloaded from a local
 * ProcessorServer, cached PDFs while offline, and file downloads. Most views are built straight
 * from WebViewControl JSON by show, outside any form; the first test reaches its view through the
 * start form instead. The server serves what is written under its root's "files" folder, and its
 * base URL stands for remote content. Background work is awaited by waitFor, and FileProvider's
 * static cache is cleared before each test that hands out content URIs.
 */
package com.solrafen.norranex.ui.view;

import static com.solrafen.norranex.ui.activities.TabBottomAppActivityTest.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.WebViewControl;
import com.solrafen.norranex.server.ProcessorServer;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;
import com.solrafen.norranex.values.SWebViewValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SWebViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TabBottomAppActivity activity;
    private ProcessorServer server;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        idle();
        // A new server on the test's temporary folder is started after the activity is set up.
        server = new ProcessorServer(0, folder.getRoot());
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theFormWithTheWebControlLoadsItsUrlAndBackGoesBackInItsHistory() {
        // The "openDetails" form holds the web control "helpPage".
        control(mainFormView(), "openDetails").performClick();
        idle();
        WebView web = webView((SWebView) control(mainFormView(), "helpPage"));
        assertEquals("https://www.example.com/help", shadowOf(web).getLastLoadedUrl());
        // Mixed content is never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A URL with no scheme is loaded with the http scheme added in front.
        assertEquals("http://www.example.org/page", shadowOf(webView(show("{'url': 'www.example.org/page'}"))).getLastLoadedUrl());

        // Two history entries are pushed onto the shadow. The first back press steps back inside
        // the web history and keeps the form, and the second leaves the form.
        shadowOf(web).pushEntryToHistory("https://www.example.com/help");
        shadowOf(web).pushEntryToHistory("https://www.example.com/help/next");
        activity.onBackPressed();
        idle();
        assertEquals("https://www.example.com/help", web.copyBackForwardList().getCurrentItem().getUrl());
        assertTrue(control(mainFormView(), "helpPage") != null);

        activity.onBackPressed();
        idle();
        assertTrue(control(mainFormView(), "openDetails") != null);
    }

    @Test
    public void inlineHtmlLoadsAndMailtoLinksStartAnEmail() {
        // The #CDATAOPEN and #CDATACLOSE markers become CDATA delimiters, and the HTML is loaded
        // with loadDataWithBaseURL.
        WebView web = webView(show("{'html': '<p>#CDATAOPEN a #CDATACLOSE</p>'}"));
        assertEquals("<p><![CDATA[ a ]]></p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // Returning true means the app handles mailto links itself: it starts ACTION_SEND with the
        // address in the EXTRA_EMAIL array and the subject taken from the query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:ann@example.com?subject=Hi"));
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("ann@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Other links return false, so the WebView loads them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/"));
    }

    @Test
    public void aZippedBundleIsUnzippedAndItsIndexOpenedWithTheUser() throws Exception {
        // The zip is placed under the server's "files" folder, which makes it reachable at base
        // URL plus "/files/bundle.zip".
        File zip = new File(folder.getRoot(), "files/bundle.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("site/index.html"));
            out.write("<h1>Bundle</h1>".getBytes());
        }
        // A user with id 7 is logged in; the index URL later carries this user as JSON.
        NorranexApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(new UserLoginInfo(7));
        String missing = server.getBaseUrl() + "/files/none.zip";
        // A missing zip makes the message appear once the download fails; waitFor is needed
        // because the download runs in the background.
        TextView message = (TextView) show("{'codeSource': 'Zip file', 'zipFileUrl': '" + missing + "'}").getChildAt(1);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        // A failed download leaves no cached file under that URL.
        assertFalse(InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(missing).exists());

        ShadowWebView web = shadowOf(webView(show("{'codeSource': 'Zip file', 'indexPath': 'site/index.html', "
                + "'zipFileUrl': '" + server.getBaseUrl() + "/files/bundle.zip'}")));
        waitFor(() -> web.getLastLoadedUrl() != null);

        String url = web.getLastLoadedUrl();
        // The user is passed as a query parameter, URL-encoded JSON such as {"id":7}.
        assertTrue(url, url.endsWith("/site/index.html?user=" + URLEncoder.encode("{\"id\":7}", "UTF-8")));
        // The loaded URL is a file path whose content is the zip entry, so the bundle was unpacked
        // to disk.
        assertEquals("<h1>Bundle</h1>", new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath())));
    }

    @Test
    public void offlineWithNoBundleShowsTheMessageAndACachedPdfOpensOnTap() throws Exception {
        // A null active network makes the view take its offline path, which shows the message at
        // once without waiting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SWebView view = show("{'codeSource': 'Zip file', 'zipFileUrl': '" + server.getBaseUrl() + "/files/none.zip'}");
        TextView message = (TextView) view.getChildAt(1);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Can't download HTML bundle.\n No Internet connection", message.getText().toString());

        freshFileProvider();
        String url = "https://www.example.com/guide.pdf";
        // A cached copy is written where the download cache keeps this URL, before the view is
        // created.
        Files.write(InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf", 2).toPath(), "%PDF".getBytes());
        WebView web = webView(show("{'url': '" + url + "', 'pdfViewer': true}"));
        // With pdfViewer set and a cached file, the view loads a page asking for a tap rather than
        // loading the URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Tap to open file."));
        assertNull(shadowOf(web).getLastLoadedUrl());
        // A touch ending on the web view opens the cached file through a content URI typed as PDF.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void aDownloadedFileIsOfferedToTheAppsThatOpenIt() throws Exception {
        freshFileProvider();
        File pdf = new File(folder.getRoot(), "files/report.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.PdfActivity");
        // A viewer activity with an ACTION_VIEW filter for PDFs in the DEFAULT category is
        // registered, so the view intent can resolve to an app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        WebView web = webView(show("{'url': 'https://www.example.com/'}"));
        // The length 8 matches the 8 bytes of "%PDF-1.4" written above.
        shadowOf(web).getDownloadListener().onDownloadStart(server.getBaseUrl() + "/files/report.pdf", "", "", "", 8);
        // The one-element array lets the lambda store the intent it finds.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

        // The started intent is a chooser that wraps the view intent in EXTRA_INTENT.
        Intent open = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        // The content URI path under "/cache/" maps to the activity's cache folder, which shows
        // that the download was saved there.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(activity.getCacheDir(),
                open.getData().getPath().substring("/cache/".length())).toPath())));
    }

    /** FileProvider keeps its roots statically, but each Robolectric test has its own data folder. */
    private static void freshFileProvider() throws Exception {
        // Depends on the support FileProvider's private "sCache" field by name.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private SWebView show(String json) {
        // Single quotes are swapped for double quotes before parsing, so the JSON given here can
        // hold no apostrophes inside its strings.
        WebViewControl control = new Gson().fromJson(json.replace('\'', '"'), WebViewControl.class);
        SWebView view = new SWebView(activity, control);
        // The view is given a value built from the same control it was created with.
        view.setValue(new SWebViewValue(control));
        return view;
    }

    private View mainFormView() {
        return activity.getFragmentManager().findFragmentByTag("mainFragment").getView();
    }

    private static WebView webView(SWebView view) {
        return (WebView) view.getChildAt(0);
    }

    /**
     * Polls up to 500 times, 20 ms apart, which is about ten seconds, before failing. It drains
     * the main looper between polls so that results posted back from background work are
     * delivered.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            idle();
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
