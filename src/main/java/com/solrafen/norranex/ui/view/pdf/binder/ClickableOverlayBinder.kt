/*
 * Copies a form view's enabled state, visibility and text value onto a string PDF overlay. It also
 * hands overlay clicks to the view's own click handling when the form view is an Android View.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import android.view.View
import com.norranex.library.pdf.overlay.PdfOverlay
import com.solrafen.norranex.ui.view.SView
import com.solrafen.norranex.values.SValue

open class ClickableOverlayBinder<T : SValue>(val formView: SView<T>, private val pdfOverlay: PdfOverlay<String>) : SPdfOverlayBinder<String>(formView.controlId) {

    override fun syncOverlay() {
        pdfOverlay.enabled = formView.isViewEnabled
        pdfOverlay.visible = formView.isVisible
        val value = formView.value
        pdfOverlay.value = value.textValue
    }

    override fun onClick() {
        if (formView is View) (formView as View).performClick()
    }
}
