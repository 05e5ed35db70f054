/*
 * Registers the device for push messages with the app's processor server. start() packs appGuid,
 * pushChannel and userId into an intent. onHandleIntent checks them on the IntentService worker
 * thread, picks a sender ID, fetches an InstanceID token for it and passes the token to
 * sendRegistrationToServer, which posts it as a form through OkHttp without waiting. A successful
 * HTTP response stores the token in the "appconfig" preferences under registration_id. A token or
 * network failure calls unregister() to delete the sender's token.
 */
package com.solrafen.norranex.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.preferences.PreferenceManager;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("GCM start registration");
        Bundle extras = intent.getExtras();
        String appGuid = extras != null ? extras.getString("appGuid", null) : null;
        int pushChannel = extras != null ? extras.getInt("pushChannel", 0) : 0;
        String userId = extras != null ? extras.getString("userId", null) : null;

        // appGuid must be non-empty, but for userId only a missing value stops registration; an
        // empty string passes.
        if (StringUtils.isEmpty(appGuid) || userId == null) {
            Timber.e("Unable to register for GCM without appGuid or userId");
            return;
        }

        String sender = null;
        String deviceTokenType = null;
        // pushChannel 1 selects the senderId resource with device token type "0", and 2 selects
        // serviceSenderId with "1". Any other value, including the default 0 when the extra is
        // missing, leaves sender null and stops here.
        switch (pushChannel) {
            case 1:
                sender = getString(R.string.senderId);
                deviceTokenType = "0";
                break;
            case 2:
                sender = getString(R.string.serviceSenderId);
                deviceTokenType = "1";
                break;
        }
        if (sender == null) {
            Timber.e("channel is wrong");
            return;
        }

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            Timber.v("InstanceID: " + instanceID.getId());
            String token = instanceID.getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);   // request token that will be used by the server to send push notifications
            Timber.i(String.format("SenderId: %s, GCM Registration Token: %s", sender, token));

            sendRegistrationToServer(token, appGuid, sender, deviceTokenType, GoogleCloudMessaging.INSTANCE_ID_SCOPE, userId);
        } catch (Exception e) {
            Timber.e(e, "Failed to complete token refresh");
            unregister(this, sender);
        }
    }

    /**
     * The request is enqueued, so this method and onHandleIntent return before the server answers,
     * and the callbacks run on an OkHttp thread. An HTTP error status neither saves the token nor
     * unregisters; only a transport failure in onFailure calls unregister.
     */
    private void sendRegistrationToServer(final String token, final String appGuid,
                                          final String senderId, String deviceTokenType, String tokenEmittingSystem, String userId) {
        final String deviceId = Utils.getDeviceId();

        String processorUrl = NorranexApplication.getInstance().getProcessorUrl();
        String ownAppId = getPackageName();
        final long startTime = System.currentTimeMillis();
        Timber.i("On register notification (new API): appId=" + ownAppId + ", deviceId=" + deviceId);
        FormBody body = new FormBody.Builder()
                .add("cmd", "registerForNotification")
                .add("appId", ownAppId)
                .add("userId", userId)
                .add("deviceId", deviceId)
                .add("deviceToken", token)
                .add("platform", Integer.toString(2))
                .add("appGUID", appGuid)
                .add("tokenEmittingSystem", tokenEmittingSystem)
                .add("deviceTokenType", deviceTokenType)
                .build();

        HttpUrl url = HttpUrl.parse(processorUrl);
        OkHttpClient client = HttpClientFactory.createHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        // The start time is followed directly by the encoded form, so a startTime of 1234 logs
        // "--> 1234cmd=registerForNotification&appId=...".
        Timber.d("--> " + startTime + formBodyToString(body));

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e, "<-- " + startTime + " " + e.getMessage());
                unregister(RegistrationIntentService.this, senderId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The token is saved only after the server accepts the registration, and
                    // apply() writes it in the background.
                    SharedPreferences prefs = PreferenceManager.getSharedPreferences("appconfig");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("registration_id", token);
                    editor.apply();
                }
                // Closing the body releases the response; its content is never read.
                ResponseBody body = response.body();
                body.close();
            }
        });
    }

    /**
     * The InstanceID is fetched on the caller's thread, but deleteToken runs on a new thread, so
     * callers such as the OkHttp callback do not wait for it. Failures are only logged.
     */
    public static void unregister(Context context, final String senderId) {
        Timber.d("Unregister notifications from " + senderId);
        final InstanceID instanceID = InstanceID.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    instanceID.deleteToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }).start();
    }

    /**
     * These extra keys must match the ones onHandleIntent reads.
     */
    public static void start(final Context context, String appGuid, int pushChannel, String userId) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("appGuid", appGuid);
        intent.putExtra("pushChannel", pushChannel);
        intent.putExtra("userId", userId);
        context.startService(intent);
    }

    /**
     * Joins the form's already URL-encoded names and values for the log, with & only between
     * pairs, so pairs a=1 and b=2 give "a=1&b=2".
     */
    private String formBodyToString(final FormBody postBody) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < postBody.size(); i++) {
            res.append((i > 0) ? "&" : "");
            res.append(postBody.encodedName(i));
            res.append("=");
            res.append(postBody.encodedValue(i));
        }
        return res.toString();
    }
}
