package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SRadioInputValue;
import com.solrafen.norranex.values.STextValue;
import com.solrafen.norranex.values.SValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the radio buttons of one form so that only one button per group is checked.
 */
public class RadioInputManager {

    /**
     * The buttons of one form, each added by its own constructor; they are not split by group
     * here.
     */
    private final List<SRadioInputView> views = new ArrayList<>();

    void add(SRadioInputView view) {
        views.add(view);
    }

    /**
     * Unchecks every other checked button whose non-null group id equals the checked one's. Each
     * setChecked(false) runs that button's own listener, so its value and listener follow. A
     * button with a null group id is never unchecked.
     */
    void onChecked(SRadioInputView checkedView) {
        for (SRadioInputView view : views) {
            if (view != checkedView && view.isChecked() && view.getGroupId() != null
                    && view.getGroupId().equals(checkedView.getGroupId())) {
                view.setChecked(false);
            }
        }
    }

    /**
     * Puts each radio group of the form value in it as one text value (control id = group id,
     * text = the checked button's value, "" when none), so the choice survives once the radio
     * values are dropped.
     */
    public static void updateGroupsValue(SFormValue formValue) {
        // Linked, so the group texts are put in the order the groups first appear.
        Map<String, String> groups = new LinkedHashMap<>();
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue && ((SRadioInputValue) value).getGroupId() != null) {
                SRadioInputValue radio = (SRadioInputValue) value;
                String choice = groups.get(radio.getGroupId());
                // A checked button sets its group's text. An unchecked one keeps what is there, or
                // starts it at "". So unchecked a, then checked b "x", then unchecked c gives "x";
                // with two checked buttons, the later one wins.
                groups.put(radio.getGroupId(), radio.isChecked() ? radio.getTextValue() : (choice != null ? choice : ""));
            }
        }
        for (Map.Entry<String, String> group : groups.entrySet()) {
            formValue.putValue(new STextValue(group.getKey(), group.getValue()));
        }
    }
}
