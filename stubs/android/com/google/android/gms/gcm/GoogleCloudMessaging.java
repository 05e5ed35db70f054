// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (play-services-gcm, not served
// here): only the token scope the app asks InstanceID for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
