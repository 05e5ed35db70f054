package com.solrafen.norranex.navigation.transaction;

import com.solrafen.norranex.navigation.NavigationStackItem;

/**
 * Returns from "from" to "to"; with saveFormResultToBundle a form opened for a result hands its
 * value back.
 */
public class Back implements Transition {

    public final NavigationStackItem from;
    public final NavigationStackItem to;
    /**
     * When false, the value of the form being left is not handed back, even if that form was
     * opened for a result.
     */
    public final boolean saveFormResultToBundle;

    public Back(NavigationStackItem from, NavigationStackItem to, boolean saveFormResultToBundle) {
        this.from = from;
        this.to = to;
        this.saveFormResultToBundle = saveFormResultToBundle;
    }
}
