package com.solrafen.norranex.values;

/**
 * The value of one radio button; buttons sharing a group id form one choice.
 */
public class SRadioInputValue extends SValue {

    private final String groupId;
    private final String value;
    private boolean checked;

    public SRadioInputValue(String controlId, String groupId, String value) {
        super(controlId);
        this.groupId = groupId;
        this.value = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // An unchecked button counts as empty, so only the checked one of a group has a value.
        setEmpty(!checked);
    }

    @Override
    public String getTextValue() {
        // The button's value, whether or not it is checked.
        return value;
    }
}
