/*
 * Opens a named SharedPreferences file of the application in private mode, so callers need no
 * Context of their own.
 */
package com.solrafen.norranex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.norranex.NorranexApplication;

public final class PreferenceManager {

    private PreferenceManager() {
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return NorranexApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
