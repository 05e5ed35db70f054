/*
 * A text overlay styled as a button: the parent draw first lays out the text view, then the field
 * rectangle is painted and side padding is added.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

open class TextButtonPdfOverlay : TextPdfOverlay() {
    init {
        fontColor = Pdf.FIELD_TEXT_COLOR
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        super.draw(canvas, pdf)
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
            textView?.let {
                // Side padding is 30% of the scaled font size: 12 at combined zoom 2 gives 24, so
                // 7 px per side.
                val padding = (fontSize * pdf.getZoom() * pdf.pdfView.zoom).toInt()
                it.setPadding((padding * 0.3).toInt(), it.paddingTop, (padding * 0.3).toInt(), it.paddingBottom)
            }
        }
    }
}
