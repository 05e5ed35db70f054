/*
 * The two ways a navigation step can move: forward or backward.
 */
package com.solrafen.norranex.navigation;

public enum Direction {
    FORWARD, BACKWARD
}
