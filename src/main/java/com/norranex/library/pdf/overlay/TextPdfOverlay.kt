/*
 * Read-only text label overlay: attachTo adds a hidden TextView to the container. Each draw only
 * updates that view, placing it over the scaled and moved field box and sizing its text by both
 * zoom factors, and paints nothing on the canvas. fontSize and fontColor are read on every draw,
 * so changes to them show on the next draw.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible

open class TextPdfOverlay : PdfOverlay<String>() {
    var fontSize = 12f
    var fontColor = Pdf.LABEL_COLOR
    internal var textView: TextView? = null
        private set


    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder<String>?) {
        super.attachTo(container, binder)
        val view = TextView(container.context).apply {
            visibility = View.GONE
            setPadding(0, 0, 0, 0)
            setTextColor(fontColor)
            background = null
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_VERTICAL
        }

        addViewToContainer(container, view)
        textView = view
    }

    /**
     * Overrides without calling the base hook, which is empty; the view's visibility follows the
     * initialized flag.
     */
    override fun doOnInitialized(isInitialized: Boolean) {
        textView.setVisible(isInitialized)
    }

    fun updateView(pdf: PdfFormView) {
        textView.setVisible(initialized && visible)
        if (initialized && visible) {
            textView?.let {
                it.visibility = View.VISIBLE
                fitTo(it, pdf.getScaledAndMovedRect(defaultRect))
                it.setTextColor(fontColor)
                // Text size is in pixels: fontSize times both zoom factors, so 12 at zooms 2 and
                // 1.5 gives 36 px.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * pdf.getZoom() * pdf.pdfView.zoom)
            }
        }
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        updateView(pdf)
    }

    override var value: String?
        get() = textView?.text?.toString()
        set(value) {
            isUserInput = false
            textView?.text = value
            isUserInput = true
        }
}
