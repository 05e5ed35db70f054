/*
 * Callbacks from an overlay to its data owner; only syncOverlay must be implemented, and the
 * others do nothing by default.
 */
package com.norranex.library.pdf

import com.norranex.library.pdf.overlay.PdfOverlay

interface PdfOverlayBinder<T> {

    fun syncOverlay()

    fun overlayDataUpdated(
        overlay: PdfOverlay<T>,
        userInput: Boolean
    ) {
    }

    fun onClick() {

    }
}
