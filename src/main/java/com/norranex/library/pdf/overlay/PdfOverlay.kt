/*
 * Base for form-field overlays drawn over a PdfFormView page: it holds the field box in unscaled
 * coordinates, the enabled, visible and initialized flags, and an optional binder. Subclasses call
 * attachTo once to store the binder and add their child views. After that, each draw call paints
 * on the canvas and repositions those views from the box as scaled by PdfFormView.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder

abstract class PdfOverlay<T> {

    var x = 0
    var y = 0
    var width = 0
    var height = 0
    private var binder: PdfOverlayBinder<T>? = null

    /**
     * Each flag change runs its doOn hook with the current value, so subclasses react by
     * overriding the hook rather than the property.
     */
    open var initialized: Boolean by onChangeDelegate(false) { _, _ -> doOnInitialized(initialized) }
    var enabled: Boolean by onChangeDelegate(false) { _, _ -> doOnEnabled(enabled) }
    var visible: Boolean by onChangeDelegate(true) { _, _ -> doOnVisible(visible) }
    /**
     * Subclasses clear this around programmatic value changes so that listeners can tell those
     * apart from user edits.
     */
    protected var isUserInput = true

    open fun doOnInitialized(isInitialized: Boolean) {

    }

    open fun doOnEnabled(isEnabled: Boolean) {

    }

    open fun doOnVisible(isVisible: Boolean) {

    }

    val overlayRectanglePaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#80a4ceff")
    }

    open fun attachTo(container: PdfFormView, binder: PdfOverlayBinder<T>?) {
        this.binder = binder
    }

    abstract fun draw(canvas: Canvas, pdf: PdfFormView)

    protected fun drawDefaultRectangle(canvas: Canvas, pdf: PdfFormView) {
        canvas.drawRect(pdf.getScaledRect(defaultRect), overlayRectanglePaint)
    }

    protected fun addViewToContainer(container: FrameLayout, view: View) {
        container.addView(view, FrameLayout.LayoutParams(width, height).apply {
            topMargin = y
            leftMargin = x
        })
    }

    open var value: T?
        get() = null
        set(value) {}

    val defaultRect: Rect
        get() = Rect(x, y, x + width, y + height)

    protected fun fitTo(view: View, rect: Rect) {
        view.x = rect.left.toFloat()
        view.y = rect.top.toFloat()
        val layoutParams = view.layoutParams
        layoutParams.width = rect.width()
        layoutParams.height = rect.height()
        view.layoutParams = layoutParams
    }

    /**
     * Clicks reach the binder only while enabled, and only after attachTo has stored one.
     */
    fun onClick() {
        if (enabled) {
            binder?.onClick()
        }
    }
}
