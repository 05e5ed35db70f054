package com.solrafen.norranex.navigation.transaction;

/**
 * A navigation step handed to a Dispatcher.
 */
public interface Transition {
}
