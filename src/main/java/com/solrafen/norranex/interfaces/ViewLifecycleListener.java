/*
 * Callback for code that must react when its view is destroyed.
 */
package com.solrafen.norranex.interfaces;

public interface ViewLifecycleListener {

    void onDestroyView();
}
