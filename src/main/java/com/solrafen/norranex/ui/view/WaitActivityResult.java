package com.solrafen.norranex.ui.view;

/**
 * Receivers are asked in turn, and the first one that returns true ends the search.
 */
public interface WaitActivityResult {

    /**
     * @return true when the result belonged to this receiver
     */
    boolean onActivityResult(SBundle sBundle);
}
