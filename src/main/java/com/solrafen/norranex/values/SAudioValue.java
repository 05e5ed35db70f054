/*
 * An SFileValue subtype with no state of its own; only its type differs.
 */
package com.solrafen.norranex.values;

public class SAudioValue extends SFileValue {

    public SAudioValue(String controlId) {
        super(controlId);
    }
}
