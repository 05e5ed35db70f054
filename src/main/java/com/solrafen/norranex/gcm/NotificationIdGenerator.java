package com.solrafen.norranex.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives stacking notifications a new ID on each call. The last ID is kept in SharedPreferences so
 * IDs stay new across starts; 100 and 101 are skipped, they belong to SERVICE and OFFLINE_SUBMIT.
 */
public class NotificationIdGenerator {
    private static final String PREFS_NAME = "notification_ids";
    private static final String KEY_LAST_ID = "lastId";

    /**
     * Synchronized so that two calls in this process never read the same last ID before either one
     * writes.
     */
    public static synchronized int nextID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int id = prefs.getInt(KEY_LAST_ID, 0) + 1;
        if (id == 100 || id == 101) {
            id = 102;
        }
        // The stored value is the one returned, so after the jump to 102 the next call gives 103.
        prefs.edit().putInt(KEY_LAST_ID, id).apply();
        return id;
    }
}
