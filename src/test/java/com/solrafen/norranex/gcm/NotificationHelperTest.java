/*
 * Checks NotificationHelper against the Robolectric application context. One test covers the fixed
 * ids it hands out for two channel types and the fresh ids it gives the others. The other checks
 * that resolving a channel id registers a missing channel, and keeps one already registered under
 * that id rather than replacing its name and importance.
 */
package com.solrafen.norranex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineSubmitAndServiceKeepTheirIdsOthersGetNewOnes() {
        // OFFLINE_SUBMIT and SERVICE are expected to map to the fixed ids 101 and 100 every time.
        assertEquals(101, NotificationHelper.getNotificationId(context, NotificationChannelType.OFFLINE_SUBMIT));
        assertEquals(100, NotificationHelper.getNotificationId(context, NotificationChannelType.SERVICE));
        Set<Integer> ids = new HashSet<>();
        // Makes 120 calls that alternate DEFAULT and REPORTS, and each must give a new id. A set
        // ending with 120 entries proves there were no repeats.
        for (int i = 0; i < 120; i++) {
            ids.add(NotificationHelper.getNotificationId(context, i % 2 == 0 ? NotificationChannelType.DEFAULT : NotificationChannelType.REPORTS));
        }
        assertEquals(120, ids.size());
        assertFalse(ids.contains(100) || ids.contains(101));
    }

    @Test
    public void aChannelIsCreatedOnce() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resolving the SERVICE id is expected to register its channel with the name and default
        // importance checked below.
        String serviceId = NotificationHelper.getActiveChannelID(context, NotificationChannelType.SERVICE);
        NotificationChannel service = manager.getNotificationChannel(serviceId);
        assertEquals("Service messages", service.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, service.getImportance());
        assertNotNull(manager.getNotificationChannel(NotificationHelper.getActiveChannelID(context, NotificationChannelType.REPORTS)));

        // Pre-registers a channel under DEFAULT's raw value with another name and low importance.
        // The helper must return that same id and leave the channel's name and importance as they
        // were.
        manager.createNotificationChannel(new NotificationChannel(NotificationChannelType.DEFAULT.getValue(),
                "Earlier name", NotificationManager.IMPORTANCE_LOW));
        assertEquals(NotificationChannelType.DEFAULT.getValue(),
                NotificationHelper.getActiveChannelID(context, NotificationChannelType.DEFAULT));
        NotificationChannel existing = manager.getNotificationChannel(NotificationChannelType.DEFAULT.getValue());
        assertEquals("Earlier name", existing.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, existing.getImportance());
    }
}
