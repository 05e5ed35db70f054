package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

/**
 * A step run after a button's work (e.g. after the form's fields are saved).
 */
public interface Executor {

    /**
     * FormFragment.saveFormData runs this even when there was no view to sync.
     */
    void execute();
}
