/*
 * Links a boolean input view to a checkbox PDF overlay. Overlay clicks call the view's
 * performClick, and each sync copies the view's enabled state, visibility and checked flag.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.CheckboxPdfOverlay
import com.solrafen.norranex.ui.view.SBooleanInputView

class SBooleanInputViewPdfOverlayBinder(private val formView: SBooleanInputView, private val pdfOverlay: CheckboxPdfOverlay) : SPdfOverlayBinder<Boolean>(
    formView.controlId) {

    override fun onClick() {
        formView.performClick()
    }

    override fun syncOverlay() {
        pdfOverlay.enabled = formView.isViewEnabled
        pdfOverlay.visible = formView.isVisible
        val value = formView.value
        pdfOverlay.value = value.isChecked
    }
}
