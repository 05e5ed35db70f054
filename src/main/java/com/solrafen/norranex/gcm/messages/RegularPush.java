/*
 * Turns a push payload into a tappable system notification that opens NotificationViewActivity
 * with the push's message, link, image and source app as extras. process reads the fields from the
 * push Bundle, filling in defaults, and hands them to sendNotification. sendNotification builds
 * the Intent, wraps it in a PendingIntent and shows it through NorranexNotification. A push
 * without an id is dropped, and any exception while building or showing the notification is logged
 * rather than thrown.
 */
package com.solrafen.norranex.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.gcm.NorranexNotification;
import com.solrafen.norranex.ui.activities.NotificationViewActivity;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

class RegularPush implements PushMessage {

    @Override
    public void process(Context context, Bundle data) {
        // The id is required because it is passed on as an extra and its hash becomes the
        // PendingIntent request code, so a push without one is ignored.
        String notificationId = data.getString("id");
        if (notificationId == null) {
            return;
        }
        String message = data.getString("payload", "");
        String weblink = data.getString("url", "");
        String imageUrl = data.getString("image", "");
        String appIdString = data.getString("appId");
        // A missing or blank appId becomes 0. The int widens to long when passed to
        // sendNotification, so the "app_id" extra is stored as a long.
        int sourceAppId = StringUtils.isNotBlank(appIdString) ? Integer.parseInt(appIdString) : 0;
        String sourceAppName = data.getString("appName", "");
        Timber.i("Notification received (new API): " + message + ", id: " + notificationId + ", url: " + weblink + ", image: " + imageUrl);
        sendNotification(context, notificationId, message, weblink, imageUrl, sourceAppId, sourceAppName);
    }

    private void sendNotification(Context context, String notificationId, String message, String weblink, String imageUrl, long sourceAppId, String sourceAppName) {
        try {
            String packageName = context.getApplicationContext().getPackageName();
            String appName = Utils.getApplicationName(context, packageName);
            // The title uses this app's own label, not the source app name carried in the push.
            String title = "Notification from " + appName;

            Intent notificationIntent = new Intent(context, NotificationViewActivity.class);
            // NEW_TASK together with CLEAR_TASK makes the viewer start as the only activity of a
            // fresh task when the notification is tapped.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("notificationId", notificationId);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("web_link", weblink);
            notificationIntent.putExtra("image_url", imageUrl);
            notificationIntent.putExtra("app_name", sourceAppName);
            notificationIntent.putExtra("app_id", sourceAppId);


            // Each push id has its own request code, so a later push does not replace the extras of
            // an earlier, still-visible notification.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The sound is the raw resource named notification packaged with this app, addressed
            // by an android.resource URI built from the package name.
            NorranexNotification.Builder builder = new NorranexNotification.Builder(context, NotificationChannelType.DEFAULT)
                    .setSmallIconId(R.drawable.notification_icon)
                    .setTitle(title)
                    .setTicker("Message Received")
                    .setMessage(message)
                    .setSound(Uri.parse("android.resource://" + packageName + "/raw/notification"))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            builder.build().show(context);
        } catch (Exception e) {
            // Failures while building or showing are logged and the push is dropped, so process
            // returns normally.
            Timber.e(e, "Create notification (new version): ");
        }
    }
}
