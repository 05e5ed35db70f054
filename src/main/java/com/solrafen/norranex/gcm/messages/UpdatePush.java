/*
 * Handles a push announcing a new version of the currently loaded app. process parses the app id,
 * type and version, then acts only if the push is for the running app module and either it is not
 * a dev push or the logged-in user owns the app. In that case it posts a sticky
 * RefreshAppRequestEvent on the EventBus and shows a service-channel notification. That
 * notification's OK action restarts the app through the app restarter with an update request. Any
 * exception, including a number that fails to parse, is caught and logged, and then nothing is
 * sent.
 */
package com.solrafen.norranex.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.BusMessages;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.application.configloader.ConfigVersion;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.gcm.NotificationChannelType;
import com.solrafen.norranex.gcm.NorranexNotification;
import com.solrafen.norranex.utils.Utils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UpdatePush implements PushMessage {
    private static final String TAG = "UpdatePush";

    @Override
    public void process(Context context, Bundle data) {
        try {
            long appId = Long.parseLong(data.getString("appId", "-1"));
            String pushType = data.getString("appType");
            // A missing or non-numeric appVersion makes Long.parseLong throw, which lands in the
            // catch below and drops the push.
            ConfigVersion appVersion = new ConfigVersion(Long.parseLong(data.getString("appVersion")));
            boolean isDev = "dev".equals(pushType);
            // A "dev" push maps to update type 0, and every other value, including a missing
            // appType, maps to 2. The type travels into both the event and the restart request.
            int type = isDev ? 0 : 2;
            String appName = data.getString("appName", "");
            NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();
            // Example: a "dev" push for the loaded app reaches only its owner, while a "release"
            // push for the same app id reaches every user. A push for any other app id, or one
            // arriving with no app module loaded, is ignored.
            boolean send = appModule != null && appModule.getAppId() == appId && (isAppOwner(appModule) || type == 2);
            if (send) {
                sendEvent(appId, appVersion, type, appName);
                sendNotification(context, appId, pushType, appVersion, type, appName);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private boolean isAppOwner(NorranexAppModule appModule) {
        // Ownership means the logged-in user's ID, turned into a string, equals the userId in the
        // app's config. No user or no config counts as not the owner.
        UserLoginInfo user = appModule.getUserCredentialsProvider().getUserInfo();
        if (user != null) {
            Config config = appModule.getConfig();
            if (config != null) {
                String ownerId = config.getUserId();
                return String.valueOf(user.getID()).equals(ownerId);
            }
        }
        return false;
    }

    private void sendNotification(Context context, long appId, String appType, ConfigVersion appVersion, int updateType, String appName) {
        Timber.d(String.format(Locale.getDefault(), "appId: %d App type: %s %s", appId, appType, appVersion));

        new NorranexNotification.Builder(context, NotificationChannelType.SERVICE)
                .setTitle(Utils.getLocalString(context, "refreshNotificationAlertMessage",
                        R.string.refreshNotificationAlertMessage, appName))
                .setMessage(Utils.getLocalString(context, "refreshNotificationDialogMessage",
                        R.string.refreshNotificationDialogMessage, appName))
                .addAction(new NotificationCompat.Action(
                        0,
                        Utils.getLocalString(context, "okButton",
                                R.string.okButton),
                        createUpdateAppPendingIntent(context, appId, updateType)
                ))
                .setAutoCancel(true)
                .build()
                .show(context);
    }

    private static PendingIntent createUpdateAppPendingIntent(Context context, long appId, int updateType) {
        // The request asks for an update load (update state 1) of the selected branch, with the
        // update check left on.
        AppLoadRequest appLoadRequest = new AppLoadRequest(appId, updateType);
        appLoadRequest.setUpdateState(1);
        appLoadRequest.setBranchSelected(true);
        appLoadRequest.setNotCheckUpdate(false);
        NorranexApplication application = (NorranexApplication) context.getApplicationContext();
        Intent intent = application.getAppModule().getAppRestarter().forceStart(context, appLoadRequest);
        // With request code 0 and FLAG_CANCEL_CURRENT, each new update notification cancels the
        // PendingIntent of an earlier one, so only the latest OK button works. FLAG_ONE_SHOT lets
        // it fire once.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    private void sendEvent(long appId, ConfigVersion appVersion, int updateType, String appName) {
        // Posting sticky keeps the latest event on the bus, so a subscriber that registers after
        // the push still receives it.
        EventBus.getDefault().postSticky(new BusMessages.RefreshAppRequestEvent(appId, updateType, appVersion, appName));
    }
}
