/*
 * Picks a map snapshot or other picture from any app offering image content; the base class copies
 * it into the app's files and holds it as an image value.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SImageValue;

/**
 * A picture of a place (a map snapshot), picked as an image.
 */
public class SLocationInputView extends SFileInputView {

    public SLocationInputView(Context context, FileInput control) {
        super(context, control);
    }

    @Override
    protected Intent createIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    protected SFileValue newValue() {
        return new SImageValue(getControlId());
    }
}
