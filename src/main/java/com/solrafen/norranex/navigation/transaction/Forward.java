package com.solrafen.norranex.navigation.transaction;

import com.solrafen.norranex.navigation.NavigationStackItem;

/**
 * Opens the form of "to"; "from" (null at start) is the form being left.
 */
public class Forward implements Transition {

    /**
     * Null for the first form, so check it before use.
     */
    public final NavigationStackItem from;
    public final NavigationStackItem to;

    public Forward(NavigationStackItem from, NavigationStackItem to) {
        this.from = from;
        this.to = to;
    }
}
