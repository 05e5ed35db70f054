/*
 * Strips radio input values from a form, and recursively from every table row, before submission,
 * refreshing each row's radio groups through RadioInputManager first.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.ui.view.RadioInputManager;
import com.solrafen.norranex.values.SFormValue;
import com.solrafen.norranex.values.SRadioInputValue;
import com.solrafen.norranex.values.STableValueBase;
import com.solrafen.norranex.values.SValue;

import java.util.ArrayList;
import java.util.List;

class PrepareRadioButtonTask extends PrepareTask {

    public PrepareRadioButtonTask(SFormValue formValue) {
        super(formValue);
    }

    @Override
    public void run() {
        removeRadioInputValue(getFormValue());
        setSuccessfullyFinished(true);
    }

    /**
     * remove RadioInputValue from form
     */
    private static void removeRadioInputValue(SFormValue formValue) {
        // Matches are collected and removed after the loop, because removing while iterating
        // getValues() could raise ConcurrentModificationException.
        List<SValue> radioInputValueList = new ArrayList<>();
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue) {
                radioInputValueList.add(value);
            }
            if (value instanceof STableValueBase) {
                STableValueBase tableValue = (STableValueBase) value;
                // Each row's groups are updated while its radio values are still present, then the
                // recursive call strips the row; the top-level form itself gets no group update
                // here.
                for (SFormValue row : tableValue.getRows()) {
                    // Update the status of the radio buttons.
                    RadioInputManager.updateGroupsValue(row);
                    removeRadioInputValue(row);
                }
            }
        }
        formValue.getValues().removeAll(radioInputValueList);
    }

}
