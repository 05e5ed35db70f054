/*
 * Exercises push registration end to end against a ProcessorServer that stores what it receives in
 * a temporary folder. Before each test a new server starts, appconfig's processorUrl points at it,
 * and ANDROID_ID is fixed; the server is stopped after each test. One test lets the launcher
 * activity start RegistrationIntentService, runs it, then checks the token kept in prefs and the
 * JSON the server saved. The other passes an unsupported push channel and checks that nothing is
 * stored or posted.
 */
package com.solrafen.norranex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.server.ProcessorServer;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ProcessorServer server;
    private NorranexApplication app;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0, with the rule's folder as the server's storage root. That folder is new for
        // every test, so files from one test never reach another.
        server = new ProcessorServer(0, folder.getRoot());
        server.start();
        app = NorranexApplication.getInstance();
        prefs = app.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
        prefs.edit().putString("processorUrl", server.getProcessorUrl()).commit();
        // The fixed ANDROID_ID makes the server's file name predictable:
        // registrations/device1.json.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAppRegistersForPushAndKeepsTheToken() throws Exception {
        Robolectric.buildActivity(TabBottomAppActivity.class).setup();
        // Launching the activity is expected to have queued this service, and the test reuses that
        // same intent instead of building its own.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // onHandleIntent is called directly on the test thread. The token can arrive later, so the
        // loop polls prefs up to 100 times at 50 ms, about 5 seconds, before asserting.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        for (int i = 0; i < 100 && prefs.getString("registration_id", null) == null; i++) {
            Thread.sleep(50);
        }

        String token = prefs.getString("registration_id", null);
        assertNotNull(token);
        JsonObject posted = new Gson().fromJson(new String(Files.readAllBytes(
                new File(folder.getRoot(), "registrations/device1.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        assertEquals("registerForNotification", posted.get("cmd").getAsString());
        assertEquals(NorranexApplication.getConfig().getAppGuid(), posted.get("appGUID").getAsString());
        // No user is logged in here, so the posted userId is expected to be empty.
        assertEquals("", posted.get("userId").getAsString());
        assertEquals("0", posted.get("deviceTokenType").getAsString());
        assertEquals(token, posted.get("deviceToken").getAsString());
    }

    @Test
    public void aWrongChannelPostsNothing() {
        Intent intent = new Intent(app, RegistrationIntentService.class)
                .putExtra("appGuid", "guid").putExtra("pushChannel", 3).putExtra("userId", "");

        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);

        // no token is asked for, so nothing can be posted later
        assertTrue(app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).getAll().isEmpty());
        // A missing registrations folder shows that the server saved no registration.
        assertFalse(new File(folder.getRoot(), "registrations").exists());
        assertNull(prefs.getString("registration_id", null));
    }
}
