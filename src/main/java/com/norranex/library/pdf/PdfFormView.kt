/*
 * Hosts a PDF viewer that shows a single page and draws interactive overlays on top of it. In
 * loadPage, the draw callback outlines the page and asks each overlay to paint, and the load
 * callback marks the overlays initialized so they start drawing. Touches are inspected before
 * normal dispatch: a down on an overlay records it, and an up on the same overlay within 200 ms
 * calls its onClick. Overlay rectangles go through getScaledRect, which applies both zoom factors,
 * and then the viewer's scroll offset to land in view coordinates.
 */
package com.norranex.library.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.FrameLayout
import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.norranex.library.pdf.overlay.PdfOverlay
import java.io.InputStream

open class PdfFormView(context: Context) : FrameLayout(context) {

    /**
     * When both width and height are set, width is the reference page width that getZoom divides
     * into.
     */
    var width: Int? = null
    var height: Int? = null

    val pdfView = CustomPdfView(context)

    private var overlays: MutableList<PdfOverlay<*>> = mutableListOf()
    private var clickedOverlay: PdfOverlay<*>? = null
    private var clickTime = 0L

    init {
        addView(pdfView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun redraw() {
        pdfView.invalidate()
    }

    fun <C, T: PdfOverlay<C>, D: PdfOverlayBinder<C>> addOverlay(overlay: T, binder: D) {
        overlay.attachTo(this, binder)

        overlays.add(overlay)
    }

    fun loadPage(stream: InputStream, page: Int) {
        pdfView.fromStream(stream)
            .onDraw(object : OnDrawListener {
                override fun onLayerDrawn(canvas: Canvas, pageWidth: Float, pageHeight: Float, displayedPage: Int) {
                    drawPdfOverlays(canvas, pageWidth, pageHeight)
                }
            })
            .pages(page)
            .defaultPage(page)
            .onLoad(object : OnLoadCompleteListener {
                override fun loadComplete(nbPages: Int) {
                    // Overlay draw methods check this flag, so they paint nothing until the page
                    // has loaded.
                    overlays.forEach { it.initialized = true }
                }
            })
            .load()
    }

    private fun drawPdfOverlays(canvas: Canvas, pageWidth: Float, pageHeight: Float) {
        val paint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        canvas.drawRect(RectF(0f, 0f, pageWidth, pageHeight), paint)

        overlays.forEach { it.draw(canvas, this) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val overlay = getTargetOverlay(ev)
                if (overlay != null) {
                    // Keeps ancestors from taking the gesture while a possible overlay tap is in
                    // progress.
                    requestDisallowInterceptTouchEvent(true)
                    clickTime = System.currentTimeMillis()
                    clickedOverlay = overlay
                }
            }
            MotionEvent.ACTION_UP -> {
                val targetOverlay = getTargetOverlay(ev)

                if (clickedOverlay != null && clickedOverlay == targetOverlay) {
                    val clickedTime = System.currentTimeMillis() - clickTime

                    // Threshold in milliseconds; a slower release, or a release off the pressed
                    // overlay, produces no click.
                    if (clickedTime < 200) {
                        clickedOverlay?.onClick()

                        clickTime = 0
                        clickedOverlay = null
                    }
                }
                requestDisallowInterceptTouchEvent(false)
            }
        }

        // Events always continue to the children, so the viewer still scrolls and zooms beneath
        // the overlays.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The first visible, enabled overlay in insertion order whose on-screen rectangle holds the
     * touch point wins.
     */
    private fun getTargetOverlay(event: MotionEvent): PdfOverlay<*>? {
        return overlays
            .filter { it.visible && it.enabled }
            .firstNotNullOfOrNull {
                val rect = getScaledRect(it.defaultRect)
                rect.offset(pdfView.currentXOffset.toInt(), pdfView.currentYOffset.toInt())

                if (rect.contains(event.x.toInt(), event.y.toInt())) {
                    it
                } else {
                    null
                }
            }
    }

    fun getScaledRect(rect: Rect): Rect {
        val zoom = this.getZoom()
        return rect
            .zoom(pdfView.zoom)
            .zoom(zoom)
    }

    fun getZoom(): Float {
        return if (width != null && height != null) {
            // E.g. an optimal page width of 1080 and a width of 540 give 2, doubling every overlay
            // rectangle.
            pdfView.optimalPageWidth / width!!
        } else 1f
    }

    fun getScaledAndMovedRect(rect: Rect): Rect {
        return getScaledRect(rect)
            .apply {
                offset(pdfView.currentXOffset.toInt(), pdfView.currentYOffset.toInt())
            }
    }
}
