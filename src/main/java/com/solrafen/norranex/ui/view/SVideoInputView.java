/*
 * Captures a video with the system camera. After the base class copies the returned content into
 * the app's files, a small thumbnail of it is stored as a JPEG next to the value. A failed
 * thumbnail is only logged.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.values.SFileValue;
import com.solrafen.norranex.values.SVideoValue;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * A video captured with the camera; a thumbnail of it is kept with the value.
 */
public class SVideoInputView extends SFileInputView {

    public SVideoInputView(Context context, FileInput control) {
        super(context, control);
    }

    @Override
    protected Intent createIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Override
    protected SFileValue newValue() {
        return new SVideoValue(getControlId());
    }

    @Override
    protected void onFileStored(SFileValue value, File file) {
        // createVideoThumbnail may return null for an unreadable file, and saveImage then returns
        // null, which leaves the thumbnail unset.
        try {
            ((SVideoValue) value).setThumbnail(saveImage(ThumbnailUtils.createVideoThumbnail(
                    file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND)));
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "No thumbnail for %s", file);
        }
    }
}
