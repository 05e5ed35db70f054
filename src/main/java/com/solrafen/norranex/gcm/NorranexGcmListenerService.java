/*
 * Receives GCM push messages, logs the sender, and hands the data to the PushMessage that create
 * picks for it, which then processes it.
 */
package com.solrafen.norranex.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.solrafen.norranex.gcm.messages.PushMessage;

import timber.log.Timber;

public class NorranexGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Timber.d("Push from: " + from);
        PushMessage.create(data).process(this, data);
    }
}
