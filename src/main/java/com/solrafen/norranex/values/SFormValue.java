package com.solrafen.norranex.values;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a whole form: the values of its controls, its mode (2 is edit) and, when editing,
 * the data source item being edited.
 */
public class SFormValue extends SValue {

    private final List<SValue> values = new ArrayList<>();
    private int mode;
    private String datasourceItem;

    public SFormValue(String controlId) {
        super(controlId);
        // A form is never empty itself; its content lives in values.
        setEmpty(false);
    }

    public List<SValue> getValues() {
        return values;
    }

    public SValue getValueByControlId(String controlId) {
        for (SValue value : values) {
            // A null control id never matches. So putValue with a null-id value always appends.
            if (value.getControlId() != null && value.getControlId().equals(controlId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Replaces the value of the same control, or adds it.
     */
    public void putValue(SValue value) {
        SValue old = getValueByControlId(value.getControlId());
        if (old != null) {
            // SValue does not override equals, so indexOf finds this same object and it is
            // replaced in place, keeping the order.
            values.set(values.indexOf(old), value);
        } else {
            values.add(value);
        }
    }

    public int getMode() {
        return mode;
    }

    public String getDatasourceItem() {
        return datasourceItem;
    }

    @Override
    public String getTextValue() {
        // The text of the form is always "".
        return "";
    }
}
