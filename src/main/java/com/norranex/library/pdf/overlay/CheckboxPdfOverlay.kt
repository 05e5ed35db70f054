/*
 * Overlay for a boolean field. It draws a square outline centred in the field and, when checked, a
 * tick scaled from a shape defined on a 100-unit grid. The value property maps null to unchecked,
 * and checked can only be changed through it.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

open class CheckboxPdfOverlay : PdfOverlay<Boolean>() {

    val paint: Paint = Paint().apply {
        color = Pdf.FIELD_TEXT_COLOR
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    var checked: Boolean = false
        private set

    /**
     * Both paths are per-instance copies; scaledPath is rewritten on each draw, so the shared
     * companion shape is never changed.
     */
    private val path = Path(arrowPath)
    private val scaleMatrix = Matrix()
    private val scaledPath = Path(path)

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) return

        val rect = pdf.getScaledRect(defaultRect)
        // The shorter side of the field sets the square's size, keeping it square in wide or tall
        // fields.
        val scale = minOf(rect.width(), rect.height())

        canvas.save()
        // Moves the origin to the square's top-left corner; e.g. a 40x20 rect at (0,0) gives scale
        // 20 and origin (10,0).
        canvas.translate(rect.centerX() - scale / 2f, rect.centerY() - scale / 2f)

        canvas.drawRect(RectF(0f, 0f, scale.toFloat(), scale.toFloat()), overlayRectanglePaint)

        if (checked) {
            scaleMatrix.reset()
            scaledPath.reset()
            // The tick is authored in 0..100 units, so scale/100 fits it to the square.
            scaleMatrix.setScale(scale / 100f, scale / 100f)
            paint.style = Paint.Style.FILL
            path.transform(scaleMatrix, scaledPath)
            canvas.drawPath(scaledPath, paint)
        }

        canvas.restore()
    }

    override var value: Boolean?
        get() = checked
        set(value) {
            this.checked = value ?: false
        }

    companion object {
        /**
         * Tick shape in 100x100 units, shared by all instances and copied into each instance's
         * path.
         */
        val arrowPath: Path = Path().apply {
            moveTo(42.7f, 76.6f)
            cubicTo(41.3f, 76.6f, 39.8f, 76.0f, 38.8f, 74.9f)
            lineTo(20.300001f, 56.600002f)
            cubicTo(18.1f, 54.4f, 18.1f, 50.9f, 20.300001f, 48.7f)
            cubicTo(22.500002f, 46.5f, 26.000002f, 46.5f, 28.2f, 48.7f)
            lineTo(42.600002f, 63.100002f)
            lineTo(76.200005f, 29.5f)
            cubicTo(78.4f, 27.3f, 81.9f, 27.3f, 84.100006f, 29.5f)
            cubicTo(86.30001f, 31.7f, 86.3f, 35.2f, 84.100006f, 37.4f)
            lineTo(46.600002f, 74.9f)
            cubicTo(45.600002f, 75.9f, 44.100002f, 76.6f, 42.7f, 76.6f)
        }
    }
}
