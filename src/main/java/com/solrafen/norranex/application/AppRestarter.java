package com.solrafen.norranex.application;

import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.ui.activities.TabBottomAppActivity;

/**
 * Restarts the app (e.g. after an update push).
 */
public class AppRestarter {
    public static final String EXTRA_APP_LOAD_REQUEST = "appLoadRequest";

    /**
     * The Intent that starts TabBottomAppActivity afresh in a new task, loading the app as request says.
     */
    public Intent forceStart(Context context, AppLoadRequest request) {
        Intent intent = new Intent(context, TabBottomAppActivity.class);
        // CLEAR_TASK works only with NEW_TASK. Together they drop the old task's activities so the
        // app starts fresh from any context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_APP_LOAD_REQUEST, request);
        return intent;
    }
}
