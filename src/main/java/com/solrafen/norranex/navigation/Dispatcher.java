/*
 * Accepts the Transition objects, such as Forward, Back or Save, that drive navigation.
 */
package com.solrafen.norranex.navigation;

import com.solrafen.norranex.navigation.transaction.Transition;

public interface Dispatcher {

    void dispatch(Transition action);
}
