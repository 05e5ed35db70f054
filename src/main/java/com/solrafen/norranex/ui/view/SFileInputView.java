package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.AudioInput;
import com.solrafen.norranex.config.controls.CodeInput;
import com.solrafen.norranex.config.controls.DocumentInput;
import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.config.controls.ImageInput;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.VideoInput;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.values.SFileValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * A file-like input: a click asks the system for a file of its kind (through ActivityResultBus); the
 * returned file, kept in the app's files, becomes its value and its listener is told.
 */
public abstract class SFileInputView extends Button implements SView<SFileValue>, WaitActivityResult {

    private String controlId;
    private NorranexFrame frame;
    private final String title;
    private SFileValue value;
    private SViewListener viewListener;
    /** The file the system writes into (camera); null when the result names the file instead. */
    protected File outputFile;

    /**
     * Picks the view by control class. Any FileInput not matched here becomes a location input.
     */
    public static SFileInputView create(Context context, FileInput control) {
        if (control instanceof ImageInput) return new SImageInputView(context, (ImageInput) control);
        if (control instanceof AudioInput) return new SAudioInputView(context, control);
        if (control instanceof VideoInput) return new SVideoInputView(context, control);
        if (control instanceof DocumentInput) return new SDocumentInputView(context, control);
        if (control instanceof CodeInput) return new SCodeInputView(context, control);
        return new SLocationInputView(context, control);
    }

    protected SFileInputView(Context context, FileInput control) {
        super(context);
        controlId = control.getControlId();
        frame = control.getFrame();
        title = control.getTitle();
        // Called from this constructor before the subclass constructor runs, so newValue overrides
        // must not rely on subclass fields. controlId is set above because the overrides use
        // getControlId().
        value = newValue();
        setText(title);
        setOnClickListener(v -> {
            // Cleared first so only a capture intent built in createIntent sets it. Other kinds
            // leave it null, and the result's URI is copied instead.
            outputFile = null;
            Intent intent = createIntent();
            // The bus hands back a request code tied to an SBundle naming this control. The
            // context must be an Activity.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(controlId));
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        });
    }

    /** The system request for a file of this kind. */
    protected abstract Intent createIntent();

    /** An empty value of this kind. */
    protected abstract SFileValue newValue();

    /** Lets a kind add a preview of the stored file to its value. */
    protected void onFileStored(SFileValue value, File file) {
    }

    @Override
    public boolean onActivityResult(SBundle sBundle) {
        // A result for another control is passed on. Any result for this control, cancelled or
        // failed, is consumed.
        if (!controlId.equals(sBundle.getControlId())) {
            return false;
        }
        if (sBundle.getResultCode() == Activity.RESULT_OK) {
            try {
                // A camera photo is already in outputFile; otherwise the URI returned in the
                // result is copied. A result without data fails inside the try and is only logged.
                File file = outputFile != null ? outputFile : copyToFiles(sBundle.getData().getData());
                // A fresh value, so the shown value stays as it was if storing fails.
                SFileValue newValue = newValue();
                newValue.setPath(file.getAbsolutePath());
                newValue.setEmpty(false);
                // Before setValue, so the listener already sees the preview or thumbnail.
                onFileStored(newValue, file);
                setValue(newValue);
            } catch (IOException | RuntimeException e) {
                // The previous value stays.
                Timber.e(e, "No file from the result for %s", controlId);
            }
        }
        return true;
    }

    private File copyToFiles(Uri uri) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        // The extension comes from the MIME type first (for example "image/jpeg" gives "jpg"),
        // then from the URI text. It is "dat" when neither gives one.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return FileUtils.copyToFile(resolver.openInputStream(uri), newFile(extension.isEmpty() ? "dat" : extension));
    }

    /** A new file for this input in the app's files folder. */
    protected File newFile(String extension) {
        // Named <controlId>_<millis>.<extension>, for example "c1_1234.jpg", under an "inputs"
        // folder.
        return new File(new File(getContext().getFilesDir(), "inputs"),
                controlId + "_" + System.currentTimeMillis() + "." + extension);
    }

    /** Stores the picture as a JPEG file and returns its path; null when there is no picture. */
    protected String saveImage(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File file = newFile("jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; any alpha is dropped.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Override
    public SFileValue getValue() {
        return value;
    }

    /** Shows the file's name, or the title while empty, and tells the listener. */
    @Override
    public void setValue(SFileValue value) {
        this.value = value;
        // Shows the stored copy's name, such as "c1_1234.pdf", not the name of the picked file.
        setText(value.isEmpty() || value.getPath() == null ? title : new File(value.getPath()).getName());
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
