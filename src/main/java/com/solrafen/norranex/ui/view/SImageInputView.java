/*
 * Takes a photo with the camera into a file it names itself or, for image type 2, picks one from
 * the gallery; either way the result becomes an image value.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solrafen.norranex.config.controls.ImageInput;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SImageValue;

/**
 * A photo: taken with the camera, or picked from the gallery for type 2.
 */
public class SImageInputView extends SFileInputView {

    private final int type;

    public SImageInputView(Context context, ImageInput control) {
        super(context, control);
        type = control.getImageType();
    }

    public int getType() {
        return type;
    }

    @Override
    protected Intent createIntent() {
        // The gallery case leaves outputFile null, as the click handler reset it, so the base
        // class copies the returned content instead.
        if (type == 2) {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        outputFile = newFile("jpg");
        // The inputs folder may not exist yet; the camera is handed only the file's URI, with
        // write permission granted.
        outputFile.getParentFile().mkdirs();
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.convertUriForFileProvider(getContext(), outputFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    protected SFileValue newValue() {
        return new SImageValue(getControlId());
    }
}
