package com.norranex.library.pdf

import android.graphics.Color

/**
 * Colours shared by the overlays: field text and buttons in dark blue, labels in near-black.
 */
object Pdf {
    /**
     * Color.rgb builds an opaque colour, so alpha is always 255 for both.
     */
    val FIELD_TEXT_COLOR = Color.rgb(0x1a, 0x3a, 0x8f)
    val LABEL_COLOR = Color.rgb(0x21, 0x21, 0x21)
}
