/*
 * Wraps the PDF viewer so that layout shrinks are ignored and, once zoomed past 1.1, it claims
 * every touch from its parents. zoomTo sets the flag that both touch handlers read.
 */
package com.norranex.library.pdf

import android.content.Context
import android.view.MotionEvent
import com.github.barteksc.pdfviewer.PDFView

class CustomPdfView(context: Context) : PDFView(context, null) {
    private var maxHeight = 0
    private var catchAll = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Sizes below the tallest height seen so far are dropped, e.g. 800 then 500 keeps the 800
        // layout.
        if (maxHeight <= h) {
            maxHeight = h

            super.onSizeChanged(w, h, oldw, oldh)
        }
    }

    override fun onTouchEvent(
        event: MotionEvent
    ): Boolean = super.onTouchEvent(event) || catchAll

    override fun onInterceptTouchEvent(
        event: MotionEvent
    ): Boolean {
        requestDisallowInterceptTouchEvent(catchAll)

        return super.onInterceptTouchEvent(event) || catchAll
    }

    override fun zoomTo(zoom: Float) {
        catchAll = zoom > 1.1f

        super.zoomTo(zoom)
    }
}
