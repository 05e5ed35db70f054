package com.solrafen.norranex.values;

import java.util.ArrayList;
import java.util.List;

/**
 * A value made of rows, each a form value of its own.
 */
public abstract class STableValueBase extends SValue {

    private final List<SFormValue> rows = new ArrayList<>();

    public STableValueBase(String controlId) {
        super(controlId);
    }

    public List<SFormValue> getRows() {
        return rows;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the rows; setEmpty has no effect here.
        return rows.isEmpty();
    }

    @Override
    public String getTextValue() {
        // The row count, e.g. "3" for three rows.
        return String.valueOf(rows.size());
    }
}
