/*
 * Picks a PDF through the system's content picker. Once the base class has copied it into the
 * app's files, the first page is rendered to a JPEG preview whose path is stored on the document
 * value. Preview failures are only logged, so the value is still set without a preview.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.solrafen.norranex.config.controls.FileInput;
import com.solrafen.norranex.values.SDocumentValue;
import com.solrafen.norranex.values.SFileValue;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * A PDF document picked with the system's picker; a picture of its first page is kept with the value.
 */
public class SDocumentInputView extends SFileInputView {

    public SDocumentInputView(Context context, FileInput control) {
        super(context, control);
    }

    /** The icon shown while no document is picked. */
    public int getEmptyDrawableRes() {
        return android.R.drawable.ic_menu_upload;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
    }

    @Override
    protected SFileValue newValue() {
        return new SDocumentValue(getControlId());
    }

    @Override
    protected void onFileStored(SFileValue value, File file) {
        // Resources close in reverse order: page first, then renderer, then descriptor. A PDF with
        // no pages makes openPage throw, which lands in the catch.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor);
             PdfRenderer.Page page = renderer.openPage(0)) {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // Pixels the page leaves unpainted would stay transparent, which the JPEG preview
            // cannot hold, so the page is drawn on white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            ((SDocumentValue) value).setPreviewPath(saveImage(bitmap));
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "No preview for %s", file);
        }
    }
}
