/*
 * Wraps an Android notification so it can be posted and withdrawn under one ID. Callers set
 * options on the nested Builder and call build(), which turns them into a
 * NotificationCompat.Builder tied to a channel on Android O and later, or to a priority on older
 * releases, and takes the ID from NotificationHelper. show() and cancel() share the isShown flag,
 * so one instance posts at most once until it is cancelled.
 */
package com.solrafen.norranex.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norranex_corp.my_pdf_forms_manager.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class NorranexNotification {
    private int notificationID;
    private NotificationCompat.Builder mBuilder;
    private boolean isShown = false;
    private static final String ANDROID_RESOURCE = "android.resource://";

    private NorranexNotification(NotificationCompat.Builder builder, int notificationId) {
        mBuilder = builder;
        this.notificationID = notificationId;
    }

    /**
     * A second call does nothing until cancel() clears the flag. If no NotificationManager is
     * returned, nothing is posted and the flag stays false, so a later call can try again.
     */
    public void show(Context context) {
        Timber.d("Show notification");
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isShown && mNotifyMgr != null) {
            mNotifyMgr.notify(notificationID, mBuilder.build());
            isShown = true;
        }
    }

    /**
     * Clears the flag even when the manager is missing, so show() can post this instance again.
     */
    public void cancel(Context context) {
        Timber.d("Cancel notification");
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(notificationID);
        }
        isShown = false;
    }


    public boolean isShown() {
        return isShown;
    }

    /**
     * Only stores settings; every Android call happens in build(). Unset text, sound and intent
     * fields stay null, the icon defaults to R.drawable.notification_icon, and the defaults ask
     * for sound plus vibration.
     */
    public static class Builder {
        private final Context context;
        private String title = null;
        private String ticker = null;
        private boolean isOngoing;
        private String message = null;
        private Uri sound = null;
        boolean isAutoCancel = false;
        boolean isShowWhen = false;
        boolean showIndeterminateProgress = false;
        private int smallIconId = R.drawable.notification_icon;
        private PendingIntent contentIntent = null;
        public ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        private int accentColor = 0;
        private int notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        private final NotificationChannelType channelType;

        public Builder(Context context, NotificationChannelType channelType) {
            this.context = context;
            this.channelType = channelType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTicker(String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            isOngoing = ongoing;
            return this;
        }

        public Builder showIndeterminateProgress() {
            this.showIndeterminateProgress = true;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.isAutoCancel = autoCancel;
            return this;
        }

        public Builder addAction(NotificationCompat.Action action) {
            actions.add(action);
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setSmallIconId(int smallIconId) {
            this.smallIconId = smallIconId;
            return this;
        }

        /**
         * Returns null when there is no context or the message is null or empty, so callers must
         * check the result before calling show(). Actions are added in the order addAction()
         * received them. The timestamp is taken when build() runs, not when the notification is
         * posted.
         */
        public NorranexNotification build() {
            if (this.context == null || StringUtils.isEmpty(message)) {
                return null; //skip notification
            }
            NotificationCompat.Builder builder = createNotificationBuilder(context, channelType);
            builder
                    .setSmallIcon(smallIconId)
                    .setContentTitle(title)
                    .setTicker(ticker)
                    .setContentText(message);

            builder.setContentIntent(contentIntent);
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }

            builder.setAutoCancel(isAutoCancel)
                    .setDefaults(notificationDefaults)
                    .setShowWhen(isShowWhen)
                    .setWhen(Calendar.getInstance().getTimeInMillis());

            if (isOngoing) {
                builder.setOngoing(true);
            }
            if (sound != null) {
                //  works on android < 8.0
                builder.setSound(sound);
            } else {
                //  works on android < 8.0
                builder.setSound(Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/raw/notification"));
            }
            if (showIndeterminateProgress) {
                // A maximum and progress of zero with indeterminate set to true give an animated
                // bar with no percentage.
                builder.setProgress(0, 0, true);
            }
            // Without channels, importance is set as a priority. The switch names all five channel
            // types, so every notification built on those versions gets PRIORITY_HIGH.
            if (!NotificationHelper.isNotificationChannelSupported()) {
                switch (channelType) {
                    case OFFLINE_SUBMIT:
                    case REPORTS:
                    case REMINDER:
                    case SERVICE:
                    case DEFAULT:
                        //  old android versions: 
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        break;
                }
            }

            // An OFFLINE_SUBMIT or SERVICE notification always reuses its type's fixed ID, so a
            // newer one replaces the one on screen. Other types get their ID from
            // NotificationIdGenerator.
            int notificationID = NotificationHelper.getNotificationId(context, channelType);
            return new NorranexNotification(builder, notificationID);
        }

        /**
         * On Android O and later the channel ID is resolved, which creates the channel on first
         * use, and the builder is bound to it. Older versions use the constructor without a
         * channel.
         */
        private NotificationCompat.Builder createNotificationBuilder(Context context, NotificationChannelType channelType) {
            NotificationCompat.Builder builder;
            if (NotificationHelper.isNotificationChannelSupported()) {
                String channelID = NotificationHelper.getActiveChannelID(context, channelType);
                builder = new NotificationCompat.Builder(context, channelID);
            } else {
                //  old android versions: 
                builder = new NotificationCompat.Builder(context);
            }
            return builder;
        }
    }
}
