/*
 * Binds a boolean control to a check box. The constructor builds the value from the control's yes
 * and no values, and each toggle writes the checked state into the current value and notifies the
 * listener. setValue swaps in a new value and then drives the box, so the same change listener
 * keeps the value in step.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.widget.CheckBox;

import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.values.SBooleanValue;

/**
 * A check box; toggling updates its value and tells its listener.
 */
public class SBooleanInputView extends CheckBox implements SView<SBooleanValue> {

    private String controlId;
    private NorranexFrame frame;
    private SBooleanValue value;
    private SViewListener viewListener;

    public SBooleanInputView(Context context, BooleanInput control) {
        super(context);
        this.controlId = control.getControlId();
        this.frame = control.getFrame();
        this.value = new SBooleanValue(controlId, control.getYesValue(), control.getNoValue());
        setText(control.getTitle());
        // Fires only when the checked state actually changes, so a setValue that leaves the box as
        // it was notifies nobody.
        setOnCheckedChangeListener((buttonView, isChecked) -> {
            value.setChecked(isChecked);
            if (viewListener != null) {
                viewListener.onValueChanged(this);
            }
        });
    }

    @Override
    public SBooleanValue getValue() {
        return value;
    }

    @Override
    public void setValue(SBooleanValue value) {
        boolean checked = value.isChecked();
        // Assigned before setChecked so the change listener writes into the new value, not the old
        // one.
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
