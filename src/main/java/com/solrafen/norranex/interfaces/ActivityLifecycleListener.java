/*
 * Callbacks for code that follows an activity's pause and resume.
 */
package com.solrafen.norranex.interfaces;

public interface ActivityLifecycleListener {

    void onPause();

    void onResume();
}
