package com.solrafen.norranex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserLoginInfo;

public final class Utils {

    private Utils() {
    }

    /** The config's localized string for key, or "" when it has none. */
    public static String getLocalString(String key) {
        return getLocalString(key, "");
    }

    /** The config's localized string for key, or defaultValue when it has none. */
    public static String getLocalString(String key, String defaultValue) {
        Config config = NorranexApplication.getConfig();
        // The config can be null, and then the default is used.
        String value = config != null ? config.getLocalizedString(key) : null;
        return value != null ? value : defaultValue;
    }

    /** The config's localized string for key, or the string resource; formatted with args. */
    public static String getLocalString(Context context, String key, int resId, Object... args) {
        Config config = NorranexApplication.getConfig();
        String value = config != null ? config.getLocalizedString(key) : null;
        // A config string is formatted with the default locale, so it needs the same format
        // specifiers as the resource. For example, %d takes a long count.
        return value != null ? String.format(value, args) : context.getString(resId, args);
    }

    /** The device's Android ID. */
    public static String getDeviceId() {
        // Since Android 8 this value differs per signing key and per user.
        return Settings.Secure.getString(NorranexApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The label of the installed app packageName, or packageName when it is not found. */
    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0: only the label is needed.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** True when the device has a connected network. */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) NorranexApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The logged-in user as JSON (for web pages), "{}" when nobody is logged in. */
    public static String getUserInfoInJSON() {
        UserLoginInfo user = NorranexApplication.getInstance().getAppModule().getUserCredentialsProvider().getUserInfo();
        // Every field of UserLoginInfo is serialized. "{}" keeps the page's JSON parsing working
        // when nobody is logged in.
        return user != null ? new Gson().toJson(user) : "{}";
    }
}
