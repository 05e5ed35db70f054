package com.solrafen.norranex.values;

/**
 * The rows a user entered in a table input.
 */
public class STableInputValue extends STableValueBase {

    /**
     * Adds no state; only the type marks the rows as user input.
     */
    public STableInputValue(String controlId) {
        super(controlId);
    }
}
