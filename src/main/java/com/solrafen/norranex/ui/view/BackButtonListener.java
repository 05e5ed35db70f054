package com.solrafen.norranex.ui.view;

/**
 * A false return lets the activity close Settings or go back to the previous form.
 */
public interface BackButtonListener {

    /**
     * @return true when the press was consumed (e.g. a web view went back in its history)
     */
    boolean onBackButtonPressed();
}
