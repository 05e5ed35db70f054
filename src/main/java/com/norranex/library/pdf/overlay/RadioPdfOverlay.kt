/*
 * Draws a radio field as a circle filled with the overlay paint, adding a smaller dot in the
 * inherited paint when checked. Both are centered in the largest square that fits inside the
 * scaled field box, and nothing is drawn until the overlay is initialized and visible.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.norranex.library.pdf.PdfFormView
import kotlin.math.min

class RadioPdfOverlay : CheckboxPdfOverlay() {
    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            val rect = pdf.getScaledRect(defaultRect)
            // Saved so that restore undoes the translation below and later drawing on the shared
            // canvas is not shifted.
            canvas.save()

            val size = min(rect.width(), rect.height())
            canvas.translate(
                    rect.centerX() - size/2f,
                    rect.centerY() - size/2f
            )

            // Sizes are in hundredths of the square. A 200 px square gives ratio 2 and an inset of
            // 8 px per side, so the circle sits at (100, 100) with radius 92 and the checked dot
            // has radius 62.
            val ratio = size / 100f

            canvas.drawCircle(
                    RectF(0f, 0f, size.toFloat(), size.toFloat()).apply {
                        inset(4*ratio, 4*ratio)
                    }.run {
                        centerX()
                    },
                    RectF(0f, 0f, size.toFloat(), size.toFloat()).apply {
                        inset(4*ratio, 4*ratio)
                    }.run {
                        centerY()
                    },
                    RectF(0f, 0f, size.toFloat(), size.toFloat()).apply {
                        inset(4*ratio, 4*ratio)
                    }.run {
                        width()
                    } / 2f,
                    overlayRectanglePaint
            )


            if (checked) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(
                        RectF(0f, 0f, size.toFloat(), size.toFloat()).apply {
                            inset(4*ratio, 4*ratio)
                        }.run {
                            centerX()
                        },
                        RectF(0f, 0f, size.toFloat(), size.toFloat()).apply {
                            inset(4*ratio, 4*ratio)
                        }.run {
                            centerY()
                        },
                        31*ratio,
                        paint
                )
            }

            canvas.restore()
        }




    }
}
