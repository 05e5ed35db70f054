/*
 * Binds a text control to an edit field whose hint is the control's title and whose keyboard
 * follows the control's data type. Typing is copied into the current value, which is marked empty
 * when blank, and the listener is notified. setValue shows a new value while muting that watcher,
 * then notifies the listener once itself.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.TextInput;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.values.STextValue;

import org.apache.commons.lang3.StringUtils;

/**
 * A text input; typing updates its value and tells its listener.
 */
public class STextInputView extends EditText implements SView<STextValue> {

    private String controlId;
    private NorranexFrame frame;
    private final DataType dataType;
    private STextValue value;
    private SViewListener viewListener;
    /**
     * True only while setValue changes the text, so the watcher does not write that text back into
     * the value.
     */
    private boolean settingValue;

    public STextInputView(Context context, TextInput control) {
        super(context);
        this.controlId = control.getControlId();
        this.frame = control.getFrame();
        this.dataType = control.getDataType();
        this.value = new STextValue(controlId);
        setHint(control.getTitle());
        setInputType(inputTypeOf(dataType));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingValue) {
                    return;
                }
                value.setTextValue(s.toString());
                // Blank, not just empty: text of only spaces keeps its spaces as text yet is
                // marked empty.
                value.setEmpty(StringUtils.isBlank(s));
                if (viewListener != null) {
                    viewListener.onValueChanged(STextInputView.this);
                }
            }
        });
    }

    private static int inputTypeOf(DataType dataType) {
        // dataType must be non-null, as a switch on a null enum throws NullPointerException; types
        // not listed fall back to plain text.
        switch (dataType) {
            case NUMBER:
                return InputType.TYPE_CLASS_NUMBER;
            case EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PHONE:
                return InputType.TYPE_CLASS_PHONE;
            case PASSWORD:
                // The password variation hides the typed characters.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public STextValue getValue() {
        return value;
    }

    /**
     * Shows the value's text unless it is marked empty.
     */
    @Override
    public void setValue(STextValue value) {
        this.value = value;
        settingValue = true;
        // An empty-marked value shows as blank even if it carries text; without the flag, the
        // watcher would overwrite that text with an empty string.
        setText(value.isEmpty() ? "" : value.getTextValue());
        settingValue = false;
        // Notified here because the watcher was muted, so each setValue reports exactly one
        // change.
        if (viewListener != null) {
            viewListener.onValueChanged(this);
        }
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
