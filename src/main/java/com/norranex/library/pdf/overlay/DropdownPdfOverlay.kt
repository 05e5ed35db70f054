/*
 * Text button overlay that adds a downward triangle at the right edge of its field to mark it as a
 * dropdown.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.TypedValue
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

class DropdownPdfOverlay : TextButtonPdfOverlay() {

    private val arrowPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Pdf.FIELD_TEXT_COLOR
        isAntiAlias = true
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        super.draw(canvas, pdf)

        if (!initialized || !visible) return

        val displayMetrics = pdf.context.resources.displayMetrics
        val rect = pdf.getScaledRect(defaultRect)

        canvas.save()

        // The arrow box is 18 dp times the viewer zoom; e.g. density 2 and zoom 1.5 give 54 px.
        val scale = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 18f, displayMetrics
        ) * pdf.pdfView.zoom
        canvas.translate(rect.right - scale, rect.centerY() - scale / 2)

        // The triangle's corners are fractions of the box, so the triangle grows with it.
        val path = Path().apply {
            moveTo(28 * scale / 100, 36 * scale / 100)
            lineTo(69 * scale / 100, 36 * scale / 100)
            lineTo(48 * scale / 100, 63 * scale / 100)
        }

        canvas.drawPath(path, arrowPaint)

        canvas.restore()
    }
}
