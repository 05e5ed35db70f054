/*
 * An SFileValue subtype with no state of its own; only its type differs.
 */
package com.solrafen.norranex.values;

public class SImageValue extends SFileValue {

    public SImageValue(String controlId) {
        super(controlId);
    }
}
