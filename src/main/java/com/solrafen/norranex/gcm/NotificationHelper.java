/*
 * Maps each NotificationChannelType to an Android notification channel and a notification ID.
 * getActiveChannelID uses the enum's value as the channel ID and creates the channel on first
 * request, with a localized name and an importance. getNotificationId gives OFFLINE_SUBMIT and
 * SERVICE fixed IDs and asks NotificationIdGenerator for the rest.
 */
package com.solrafen.norranex.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.norranex_corp.my_pdf_forms_manager.R;

import timber.log.Timber;

public class NotificationHelper {

    private static final int NOTIFICATION_ID_SERVICE = 100;
    private static final int NOTIFICATION_ID_OFFLINE_SUBMIT = 101;

    /**
     * The existence check returns early and leaves an already created channel unchanged.
     * OFFLINE_SUBMIT and SERVICE get their own names and importance. REPORTS, REMINDER and DEFAULT
     * each get a separate channel under their own ID, but they share the default name and high
     * importance.
     */
    static String getActiveChannelID(Context context, NotificationChannelType channelType) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelID = channelType.getValue();
        if (notificationManager.getNotificationChannel(channelID) != null) {
            //  channel already exists
            return channelID;
        }
        Timber.d("Create new channel = %s", channelID);
        NotificationChannel channel;
        switch (channelType) {
            case OFFLINE_SUBMIT:
                channel = getOfflineSubmitChannel(context);
                break;
            case SERVICE:
                channel = getServiceChannel(context);
                break;
            default:
                channel = getDefaultChannel(context, channelID);
        }
        notificationManager.createNotificationChannel(channel);
        return channelID;
    }

    @NonNull
    static NotificationChannel getDefaultChannel(Context context, String channelID) {
        return new NotificationChannel(channelID,
                context.getResources().getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
    }

    @NonNull
    static NotificationChannel getOfflineSubmitChannel(Context context) {
        return new NotificationChannel(NotificationChannelType.OFFLINE_SUBMIT.getValue(),
                context.getResources().getString(R.string.offline_submit_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
    }

    @NonNull
    static NotificationChannel getServiceChannel(Context context) {
        return new NotificationChannel(NotificationChannelType.SERVICE.getValue(),
                context.getResources().getString(R.string.service_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    static int getNotificationId(Context context, NotificationChannelType channelType) {
        switch (channelType) {
            case OFFLINE_SUBMIT:
                return NOTIFICATION_ID_OFFLINE_SUBMIT;
            case SERVICE:
                return NOTIFICATION_ID_SERVICE;
            default:
                return NotificationIdGenerator.nextID(context);
        }
    }

    /**
     * True from API level 26 (Android O), the first release with notification channels. Both the
     * builder choice and the priority fallback branch on it.
     */
    public static boolean isNotificationChannelSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
