/*
 * Binds a radio control to a radio button that registers with the form's RadioInputManager when
 * constructed. Each check change is written into the current value. A check also makes the manager
 * clear every other checked button of the same group, and then the listener is told. Unchecking
 * through the manager fires those buttons' own listeners, so their values and the form listener
 * follow too.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.widget.RadioButton;

import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.RadioInput;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.values.SRadioInputValue;

/**
 * One radio button; its RadioInputManager unchecks the others of its group when it is checked.
 */
public class SRadioInputView extends RadioButton implements SView<SRadioInputValue> {

    private String controlId;
    private NorranexFrame frame;
    private SRadioInputValue value;
    private SViewListener viewListener;

    public SRadioInputView(Context context, RadioInput control, RadioInputManager radioInputManager) {
        super(context);
        this.controlId = control.getControlId();
        this.frame = control.getFrame();
        this.value = new SRadioInputValue(controlId, control.getGroupId(), control.getValue());
        setText(control.getTitle());
        radioInputManager.add(this);
        setOnCheckedChangeListener((buttonView, isChecked) -> {
            value.setChecked(isChecked);
            if (isChecked) {
                // Only on a check: unchecking runs this listener again for the other buttons with
                // isChecked false, so there is no loop.
                radioInputManager.onChecked(this);
            }
            if (viewListener != null) {
                viewListener.onValueChanged(this);
            }
        });
    }

    public String getGroupId() {
        return value.getGroupId();
    }

    @Override
    public SRadioInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(SRadioInputValue value) {
        boolean checked = value.isChecked();
        // The value is assigned before setChecked so the listener updates the new value; checking
        // here also clears the group's other buttons.
        this.value = value;
        setChecked(checked);
    }

    @Override
    public NorranexFrame getFrame() {
        return frame;
    }

    @Override
    public void setFrame(NorranexFrame frame) {
        this.frame = frame;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.viewListener = viewListener;
    }
}
