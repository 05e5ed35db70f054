package com.solrafen.norranex.values;

/**
 * The value of a boolean input; its text is the control's yes or no value.
 */
public class SBooleanValue extends SValue {

    private final String yesValue;
    private final String noValue;
    private boolean checked;

    public SBooleanValue(String controlId, String yesValue, String noValue) {
        super(controlId);
        this.yesValue = yesValue;
        this.noValue = noValue;
        // Never empty: unchecked still has a text, the no value.
        setEmpty(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getTextValue() {
        // The text depends only on checked; the empty flag does not change.
        return checked ? yesValue : noValue;
    }
}
