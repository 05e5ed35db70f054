/*
 * Links a radio input view to a radio PDF overlay. Overlay clicks go to the view, and each sync
 * copies its checked flag, enabled state and visibility.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.RadioPdfOverlay
import com.solrafen.norranex.ui.view.SRadioInputView

class SRadioInputViewPdfOverlayBinder(private val formView: SRadioInputView, private val pdfOverlay: RadioPdfOverlay) : SPdfOverlayBinder<Boolean>(
    formView.controlId) {

    override fun onClick() {
        formView.performClick()
    }

    override fun syncOverlay() {
        val value = formView.value
        pdfOverlay.value = value.isChecked
        pdfOverlay.enabled = formView.isViewEnabled
        pdfOverlay.visible = formView.isVisible
    }
}
