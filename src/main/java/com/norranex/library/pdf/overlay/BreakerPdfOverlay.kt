/*
 * Overlay that paints a solid rectangle over its field area, black unless setColor changes it,
 * once the page has loaded and the overlay is visible.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.norranex.library.pdf.PdfFormView

class BreakerPdfOverlay : PdfOverlay<Any>() {
    private val paint: Paint = Paint()

    init {
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            canvas.drawRect(pdf.getScaledRect(defaultRect), paint)
        }
    }
}
