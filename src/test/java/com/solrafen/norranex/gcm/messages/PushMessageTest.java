/*
 * Feeds push payloads to NorranexGcmListenerService and checks what the user sees. push() turns
 * alternating key/value strings into intent extras and runs one start command of the service, so
 * each call is one delivered message. Notifications are read from the shadow NotificationManager.
 * The service reports app updates as EventBus sticky events, and activities subscribe to the
 * static default bus, so the bus is reset before each test.
 */
package com.solrafen.norranex.gcm.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.gcm.NorranexGcmListenerService;
import com.solrafen.norranex.ui.activities.NotificationViewActivity;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final NorranexApplication app = NorranexApplication.getInstance();
    /**
     * This is captured per test instance, and JUnit creates a new instance for each test method.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void freshEventBus() throws Exception {
        // Activities of earlier tests stay subscribed to the static default bus and would take the event.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a new bus with no
        // subscribers and no sticky events.
        defaultBus.set(null, null);
    }

    @Test
    public void aPushWithAnIdShowsANotificationThatOpensTheMessage() {
        // The first message has an id plus link, image and app name. The second has only an id and
        // text. Each one becomes a separate notification.
        push("id", "n1", "payload", "Hello", "url", "https://example.com/a", "image", "http://127.0.0.1:9/a.png",
                "appId", "1001", "appName", "Forms");
        push("id", "n2", "payload", "Later");
        assertEquals(2, notifications.size());
        // Unwraps the first notification's PendingIntent into the Intent it launches, and starts
        // the viewer activity with it so its fields can be checked.
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        NotificationViewActivity view = Robolectric.buildActivity(NotificationViewActivity.class, tap).setup().get();
        assertEquals("Hello", text(view, R.id.notification_message));
        assertEquals("https://example.com/a", text(view, R.id.notification_link));
        assertEquals("Forms", text(view, R.id.notification_app_name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.notification_image).getVisibility());

        // A message without an id is dropped, so the count stays at 2.
        push("payload", "no id");
        assertEquals(2, notifications.size());
    }

    @Test
    public void anUpdatePushAsksThenRestartsTheAppReloaded() {
        // An update for app 1001 in prod with a version is expected to post notification 100 with
        // a single OK action and leave a sticky refresh request on the bus.
        push("appVersion", "5", "appId", "1001", "appType", "prod", "appName", "Forms");
        Notification notification = notifications.getNotification(100);
        assertEquals(1, notification.actions.length);
        assertEquals("OK", notification.actions[0].title.toString());
        Intent restart = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertTrue(restart.hasExtra("appLoadRequest"));
        assertNotNull(EventBus.getDefault().getStickyEvent(BusMessages.RefreshAppRequestEvent.class));

        // The new activity is expected to ask in a dialog. Confirming it must relaunch the same
        // activity with appLoadRequest set.
        TabBottomAppActivity activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabBottomAppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("appLoadRequest"));

        // Starting from that relaunch intent must replace the app module with a new instance.
        NorranexAppModule before = app.getAppModule();
        Robolectric.buildActivity(TabBottomAppActivity.class, started).setup();
        assertNotSame(before, app.getAppModule());
    }

    @Test
    public void anUpdateForAnotherAppOrADevUpdateForANonOwnerShowsNothing() {
        // First an update for another app id, then a dev update after logging in as user 8. Both
        // are expected to leave no notification and no sticky event.
        push("appVersion", "5", "appId", "999", "appType", "prod");
        app.getAppModule().getUserCredentialsProvider().setUserInfo(new UserLoginInfo(8));
        push("appVersion", "5", "appId", "1001", "appType", "dev");

        assertEquals(0, notifications.size());
        assertNull(EventBus.getDefault().getStickyEvent(BusMessages.RefreshAppRequestEvent.class));
    }

    private void push(String... keyValues) {
        Bundle data = new Bundle();
        // Keys and values alternate, so an odd number of arguments would read past the end of the
        // array.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Intent intent = new Intent(app, NorranexGcmListenerService.class).putExtras(data);
        // startCommand(0, 1) passes flags 0 and start id 1, which delivers the extras through the
        // service's onStartCommand.
        Robolectric.buildService(NorranexGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static String text(NotificationViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
