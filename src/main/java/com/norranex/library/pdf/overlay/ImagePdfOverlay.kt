/*
 * Overlay whose value is an image location, shown through a real ImageView placed over the field
 * with a centred TextView caption. Setting value loads the image only when it changes, using a
 * resource id for drawable-scheme URIs and Glide otherwise. On each draw, both views are moved to
 * the scaled, scrolled field rectangle and are hidden until the page is loaded and the overlay is
 * visible.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible

open class ImagePdfOverlay : PdfOverlay<String>() {

    var description: String = ""

    private var path: String? = null

    private var imageView: ImageView? = null
    private var textView: TextView? = null

    private var fontSize: Float = 12f

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
        }

        // Runs even when nothing is drawn, so the child views get hidden as well.
        updateView(canvas, pdf)
    }

    protected fun updateView(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) {
            setVisible(setOf(imageView, textView), false)
            return
        }

        val rect = pdf.getScaledAndMovedRect(defaultRect)

        imageView?.apply {
            if (path != null && path!!.isNotBlank()) {
                // A non-blank caption fades the image to 20% alpha behind the text.
                if (description.isBlank()) {
                    alpha = 1f
                } else {
                    alpha = .2f
                }
                visibility = View.VISIBLE

                fitTo(this, rect)
            } else {
                visibility = View.GONE
            }
        }

        textView?.apply {
            text = description
            // The font size follows both zoom factors; e.g. 12 px at getZoom 2 and viewer zoom 1.5
            // becomes 36 px.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * pdf.getZoom() * pdf.pdfView.zoom
            )

            fitTo(this, rect)
        }
    }

    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder<String>?) {
        super.attachTo(container, binder)

        // Views are created hidden at attach time; a path set before attach is loaded now.
        imageView = ImageView(container.context).apply {
            visibility = View.GONE
        }.also { addViewToContainer(container, it) }
        // Clearing path first defeats the setter's unchanged-value check, so the image really
        // loads into the new view.
        path?.let { path = null; value = it }

        textView = TextView(container.context).apply {
            gravity = Gravity.CENTER
        }.also { addViewToContainer(container, it) }
    }

    override var value: String?
    get() {
        return path
    }

    set(value) {
        if (value != null) {
            if (path != value) {
                path = value

                imageView?.apply {
                    val parsed = Uri.parse(path)
                    if (parsed?.scheme?.startsWith("drawable") == true) {
                        // The host part is read as a resource id, and a non-numeric host falls
                        // back to 0.
                        setImageResource(parsed.host?.toIntOrNull() ?: 0)
                    } else {
                        Glide.with(context)
                            .load(path)
                            .into(this)
                    }
                }
            }
        } else {
            // Null clears the stored path but leaves the current image in the view; updateView
            // then hides that view.
            path = null
        }
    }
}
