package com.solrafen.norranex.navigation;

import java.io.Serializable;

/**
 * What opened a form: the id of the control (button) that was used.
 */
public class NavigationAction implements Serializable {

    /**
     * The id of the control that opened the form; it is serialized with the action.
     */
    private final String sourceControlId;

    public NavigationAction(String sourceControlId) {
        this.sourceControlId = sourceControlId;
    }
}
