/*
 * Drives form submission against a ProcessorServer whose output lands in a temporary folder.
 * Assertions read the outbox, serverRequests and datasources files the server wrote. setUp points
 * the app's processorUrl at the server and builds a bare activity that hosts Submitter; tearDown
 * closes the database, then stops the server. submit() stores the listener's result in outcome,
 * and waitFor polls it while idling the main looper. Some tests go through the real UI instead:
 * the launcher activity, the PDF form view and the settings login screen.
 */
package com.solrafen.norranex.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solrafen.norranex.ui.activities.TabBottomAppActivityTest.control;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norranex_corp.my_pdf_forms_manager.R;
import com.norranex.library.pdf.PdfFormView;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.database.AppDatabase;
import com.solrafen.norranex.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.server.ProcessorServer;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.STextValue;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SubmitterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ProcessorServer server;
    private NorranexApplication app;
    private Activity activity;
    private String outcome;

    @Before
    public void setUp() throws Exception {
        server = new ProcessorServer(0, folder.getRoot());
        server.start();
        app = (NorranexApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit()
                .putString("processorUrl", server.getProcessorUrl()).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every test reaches the database through getInstance, so it is closed here once per test,
        // before the server goes away.
        AppDatabase.getInstance(app).close();
        server.stop();
    }

    @Test
    public void thePdfFormSubmittedFromTheAppComesBackFilledWithItsReportOffered() throws Exception {
        TabBottomAppActivity main = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        // Lets the launcher finish its posted work so the start form is shown before its controls
        // are looked up.
        ShadowLooper.idleMainLooper();
        // the start form's Submit e-mails it
        control(shownForm(main), "submitStart").performClick();
        // awaitSubmission needs the progress dialog to be showing when it is called, so it runs
        // right after the click.
        awaitSubmission();
        assertTrue(read(only("outbox")).contains("To: copy@example.com"));

        control(shownForm(main), "openPdfForm").performClick();
        ShadowLooper.idleMainLooper();
        PdfFormView pdf = (PdfFormView) control(shownForm(main), "pdfForm");
        // the overlays are placed while the page draws
        View root = main.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw call matters, and the idle after it lets the
        // new children lay out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        // Only the first EditText child of the PDF view is filled.
        for (int i = 0; i < pdf.getChildCount(); i++) {
            if (pdf.getChildAt(i) instanceof EditText) {
                ((EditText) pdf.getChildAt(i)).setText("Typed by Ann");
                break;
            }
        }
        // a document picked for its field
        tap(pdf, new Rect(150, 430, 270, 490));
        // The picker started by the tap is answered with a file Uri that points at a copy of the
        // asset PDF.
        File document = folder.newFile("picked.pdf");
        Files.copy(app.getAssets().open("sample_form.pdf"), document.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(document)));
        ShadowLooper.idleMainLooper();
        // The second tap, on page rectangle 150,520–270,552, starts the submission. Rectangles are
        // in page units, and tap() maps them to the screen.
        tap(pdf, new Rect(150, 520, 270, 552));
        awaitSubmission();

        // The first item of the report dialog opens the filled PDF. Its URL is then fetched and
        // its text extracted with PDFBox.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        try (InputStream in = new URL(opened.getDataString()).openStream(); PDDocument filled = PDDocument.load(in)) {
            String text = new PDFTextStripper().getText(filled);
            assertTrue(text.contains("Typed by Ann"));
            // the document's field shows its uploaded link, no path on the device
            assertTrue(text, text.contains(server.getBaseUrl() + "/files/") && text.contains("_pdfDocument_"));
            assertFalse(text, text.contains("/inputs/"));
        }
    }

    @Test
    public void eachActionReachesTheProcessorAndARefusedPaymentFails() throws Exception {
        // One form holds eight actions: e-mail, two datasource submits, a server request and
        // sign-up, followed by three billing actions.
        UniversalForm form = form("{'enableFormReportSharing':false,'actions':[{'actionType':'email','email':'boss@example.com'},"
                + "{'actionType':'submitByDatasource','dataSourceId':'orders'},{'actionType':'submitByDatasource','dataSourceId':'contacts'},"
                + "{'actionType':'serverRequest','url':'" + server.getBaseUrl() + "/serverRequest'},{'actionType':'submitSignUp'},"
                + "{'actionType':'submitPayment'},{'actionType':'submitAddCard'},{'actionType':'submitEditCard'}]}");
        submit(form, loginValue("pw"));
        waitFor(() -> outcome != null);

        // The payment action fails, and its error message becomes the outcome. The actions before
        // it have already reached the server, as checked below.
        assertEquals("Payment refused: this app is unpaid", outcome);
        assertTrue(read(only("outbox")).contains("To: boss@example.com"));
        assertTrue(read(new File(folder.getRoot(), "datasources/orders.jsonl")).contains("a@b.c"));
        assertTrue(read(only("serverRequests")).contains("a@b.c"));
        // One local row is expected, from the contacts datasource submit.
        assertEquals(1, rowCount("datasource_rows"));
        // Sign-up is expected to leave the user logged in with id 1.
        assertEquals(1, app.getAppModule().getUserCredentialsProvider().getUserInfo().getID());
        // the refused billing actions wait in the outgoing store
        List<FormSubmitTaskRecord> unsent = AppDatabase.getInstance(app).loadOutgoing(42, "main");
        // All three are grouped in a single record, looked up by 42 and "main".
        assertEquals(1, unsent.size());
        assertEquals(3, unsent.get(0).getActions().getList().size());
    }

    @Test
    public void theSettingsSignUpButtonSignsTheUserUp() throws Exception {
        TabBottomAppActivity main = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        // The settings tab shows the login control as settingsFragment.
        main.findViewById(R.id.settings_tab).performClick();
        ShadowLooper.idleMainLooper();
        View login = main.getFragmentManager().findFragmentByTag("settingsFragment").getView();
        ((EditText) control(login, "email")).setText("a@b.c");
        ((EditText) control(login, "password")).setText("pw");
        ArrayList<View> views = new ArrayList<>();
        // Clicks every Button whose text matches "Sign up"; other views with that text are
        // ignored.
        login.findViewsWithText(views, "Sign up", View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        awaitSubmission();

        // Closing the dialog isn't taken as proof of login, so the logged-in user is polled for
        // separately.
        waitFor(() -> app.getAppModule().getUserCredentialsProvider().getUserInfo() != null);
    }

    @Test
    public void aFailedLogInStopsTheTasksAfterIt() throws Exception {
        // With the wrong password the login fails and the outbox folder is never created, even
        // though the e-mail action comes first in the list.
        submit(form("{'actions':[{'actionType':'email','email':'boss@example.com'},{'actionType':'submitLogin'}]}"), loginValue("wrong"));
        waitFor(() -> outcome != null);

        assertEquals("Wrong e-mail or password", outcome);
        assertNull(new File(folder.getRoot(), "outbox").list());
    }

    @Test
    public void offlineTheRecordIsStoredAndSentAtTheNextStart() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(form("{'actions':[{'actionType':'email','email':'boss@example.com'}]}"), loginValue("pw"));
        // the offline notice
        clickPositive();
        waitFor(() -> outcome != null);

        assertEquals(1, AppDatabase.getInstance(app).countOutgoing(42, "main"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id NotificationHelperTest expects for the OFFLINE_SUBMIT channel.
        assertNotNull(shadowOf(notifications).getNotification(101));
        assertNull(new File(folder.getRoot(), "outbox").list());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Calling onCreate again acts as the next app start. That start is expected to send the
        // stored record and remove its notification.
        app.onCreate();
        waitFor(() -> AppDatabase.getInstance(app).countOutgoing(42, "main") == 0
                && shadowOf(notifications).getNotification(101) == null);
        assertTrue(read(only("outbox")).contains("To: boss@example.com"));
    }

    @Test
    public void theFormatChoiceDefaultsToBoth() throws Exception {
        submit(form("{'allowUserChooseFormat':true,'enableFormReportSharing':true,"
                + "'actions':[{'actionType':'email','email':'boss@example.com'}]}"), loginValue("pw"));
        // list position 2 ("Both") is checked
        clickPositive();
        waitFor(() -> outcome != null);

        assertEquals("finished", outcome);
        // The default choice shows up in the e-mail as X-Report-Type: 3.
        assertTrue(read(only("outbox")).contains("X-Report-Type: 3"));
    }

    @Test
    public void offlineALocalDataSourceIsSplitOffAndEditModeDropsDataSourceActions() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UniversalForm form = form("{'actions':[{'actionType':'email','email':'boss@example.com'},"
                + "{'actionType':'submitByDatasource','dataSourceId':'contacts'}]}");
        SFormValue value = loginValue("pw");

        // OfflineSubmitterImpl is called directly and blocked on, so no dialog or listener is
        // involved.
        new OfflineSubmitterImpl(app, form, value).submit(form.getActions()).toBlocking().value();
        assertEquals(1, rowCount("datasource_rows"));
        List<FormSubmitTaskRecord> unsent = AppDatabase.getInstance(app).loadOutgoing(42, "main");
        assertEquals(1, unsent.size());
        // The datasource action is removed from the stored record and written locally, so only the
        // e-mail waits.
        assertEquals("email", unsent.get(0).getActions().getList().get(0).getActionType());
        assertEquals(1, unsent.get(0).getActions().getList().size());

        // Writes 2 into the value's private mode field. The second submit then stores another
        // record but adds no datasource row.
        FieldUtils.writeField(value, "mode", 2, true);
        new OfflineSubmitterImpl(app, form, value).submit(form.getActions()).toBlocking().value();
        assertEquals(1, rowCount("datasource_rows"));
        assertEquals(2, AppDatabase.getInstance(app).countOutgoing(42, "main"));
    }

    private static void tap(PdfFormView pdf, Rect page) {
        // Maps the page rectangle to the view's scaled and moved coordinates, and both events hit
        // its centre with one shared timestamp.
        Rect box = pdf.getScaledAndMovedRect(page);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pdf.dispatchTouchEvent(MotionEvent.obtain(time, time, action, box.exactCenterX(), box.exactCenterY(), 0));
        }
    }

    /** The app's submission shows the loading label until it ends. */
    private static void awaitSubmission() throws InterruptedException {
        // Must be called while the progress dialog is up. It checks the dialog carries exactly one
        // "Loading..." label, then waits until it hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ArrayList<View> label = new ArrayList<>();
        progress.getWindow().getDecorView().findViewsWithText(label, "Loading...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, label.size());
        waitFor(() -> !progress.isShowing());
    }

    private static View shownForm(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("mainFragment").getView();
    }

    private void submit(UniversalForm form, SFormValue value) {
        // Each call builds a new Submitter on the bare activity from setUp.
        Submitter submitter = new Submitter(activity, form, value, form.getActions());
        submitter.setSubmissionListener(new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
            }

            @Override
            public void onSubmissionFinished() {
                // Only the finish and error callbacks set outcome. onSubmissionStarted leaves it
                // null, so waitFor keeps polling.
                outcome = "finished";
            }

            @Override
            public void onSubmissionError(Throwable error) {
                outcome = error.getMessage();
            }
        });
        submitter.submit();
    }

    private static UniversalForm form(String json) {
        // Splices controlId startForm and title Order in after the opening brace. Gson.fromJson
        // parses leniently, which is why the single-quoted strings are accepted.
        return new Gson().fromJson("{'controlId':'startForm','title':'Order'," + json.substring(1), UniversalFormControl.class);
    }

    private static SFormValue loginValue(String password) {
        SFormValue value = new SFormValue("startForm");
        value.putValue(new STextValue("email", "a@b.c"));
        value.putValue(new STextValue("password", password));
        return value;
    }

    private static void clickPositive() {
        // Idles first so that the dialog the submission posted exists before the latest one is
        // read.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private long rowCount(String table) {
        return android.database.DatabaseUtils.queryNumEntries(AppDatabase.getInstance(app).getReadableDatabase(), table);
    }

    private File only(String dir) {
        // listFiles is null when the folder doesn't exist, and the assert message then names the
        // folder.
        File[] files = new File(folder.getRoot(), dir).listFiles();
        assertNotNull(dir, files);
        assertEquals(1, files.length);
        return files[0];
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds. Each turn idles the main looper so results posted there are
        // delivered, and the 20 ms sleep gives background threads time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
