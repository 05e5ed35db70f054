/*
 * Helpers for scaling rectangles and toggling view visibility; hiding uses GONE, so hidden views
 * take no layout space.
 */
package com.norranex.library.pdf

import android.graphics.Rect
import android.view.View

/**
 * Origin and size are scaled separately and each is truncated; e.g. (10,10,25,25) at 1.5 gives
 * (15,15,37,37).
 */
fun Rect.zoom(zoom: Float): Rect {
    val left = (this.left * zoom).toInt()
    val top = (this.top * zoom).toInt()
    val width = (this.width() * zoom).toInt()
    val height = (this.height() * zoom).toInt()

    return Rect(left, top, left + width, top + height)
}

fun View?.setVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}

fun setVisible(views: Set<View?>, visible: Boolean) {
    views.forEach { it.setVisible(visible) }
}
