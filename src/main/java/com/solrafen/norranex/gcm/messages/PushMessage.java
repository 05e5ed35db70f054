package com.solrafen.norranex.gcm.messages;

import android.content.Context;
import android.os.Bundle;

public interface PushMessage {

    void process(Context context, Bundle data);

    /**
     * An app-update push carries "appVersion"; any other push is a regular one.
     */
    static PushMessage create(Bundle data) {
        // Only whether the key is present counts; its value is not read here.
        return data.containsKey("appVersion") ? new UpdatePush() : new RegularPush();
    }
}
