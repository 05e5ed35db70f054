/*
 * Shows a form button whose value is either its caption as text or, for a control with an image
 * URL, a file value marked non-empty. Clicks are wired by the form, and no listener is kept
 * because the value never changes from inside the button.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.widget.Button;

import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SValue;
import com.solrafen.norranex.values.STextValue;

/**
 * A form button; its value is its caption.
 */
public class SButton extends Button implements SView<SValue> {

    private String controlId;
    private NorranexFrame frame;
    private SValue value;

    public SButton(Context context, NorranexButton control) {
        super(context);
        this.controlId = control.getControlId();
        this.frame = control.getFrame();
        if (control.getImageUrl() != null) {
            // an image button's value is a file; while it has no path, its overlay shows imageUrl
            SFileValue image = new SFileValue(controlId);
            // Marked non-empty so the value counts as set even though no path is stored yet.
            image.setEmpty(false);
            setValue(image);
        } else {
            setValue(new STextValue(controlId, control.getTitle()));
        }
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // The caption is the value's text, so for a file value it is whatever text that value
        // reports.
        setText(value.getTextValue());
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
        // a button's caption does not change
    }
}
