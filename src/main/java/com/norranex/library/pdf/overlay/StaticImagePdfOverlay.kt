/*
 * Shows the default rectangle as a placeholder only while no image value is set, and calls
 * updateView on every draw.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import com.norranex.library.pdf.PdfFormView

class StaticImagePdfOverlay : ImagePdfOverlay() {
    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible && value == null) {
            drawDefaultRectangle(canvas, pdf)
        }
        updateView(canvas, pdf)
    }
}
