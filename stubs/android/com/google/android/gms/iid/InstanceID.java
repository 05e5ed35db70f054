// Stand-in for com.google.android.gms.iid.InstanceID of Google Play services (play-services-iid, not served here):
// the instance id and one token per sender are made on the device and kept in its SharedPreferences;
// deleteToken drops the sender's token, so the next getToken makes a new one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE));
    }

    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    /**
     * Makes the token on the device and never throws, unlike Play services, which fetches it over
     * the network.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        prefs.edit().remove("token|" + authorizedEntity + "|" + scope).commit();
    }
}
