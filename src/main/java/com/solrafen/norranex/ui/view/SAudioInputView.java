/*
 * Records a sound for a file input. A click asks the system's recorder through the base class, and
 * the returned content is copied into the app's files and held as an audio value.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.values.SAudioValue;
import com.solrafen.norranex.values.SFileValue;

/**
 * A sound recorded with the system's recorder.
 */
public class SAudioInputView extends SFileInputView {

    public SAudioInputView(Context context, FileInput control) {
        super(context, control);
    }

    @Override
    protected Intent createIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    @Override
    protected SFileValue newValue() {
        return new SAudioValue(getControlId());
    }
}
