package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.ui.view.SView;

/**
 * Told when a view's value changes (e.g. a PDF overlay bound to it re-syncs).
 */
public interface SViewListener {

    /**
     * Receives the changed view itself, so one listener can serve several views.
     */
    void onValueChanged(SView<?> view);
}
