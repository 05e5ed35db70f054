/*
 * Two-way binding between a text input view and a text PDF overlay. syncOverlay pushes the view's
 * text out, formatted for the default locale when the data type is PHONE. overlayDataUpdated pulls
 * user edits back into the view's value. afterCreate attaches a phone-formatting watcher to the
 * overlay for phone fields.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import android.os.Build
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import com.norranex.library.pdf.overlay.PdfOverlay
import com.norranex.library.pdf.overlay.TextInputPdfOverlay
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.ui.view.STextInputView
import java.util.Locale
import org.apache.commons.lang3.StringUtils

class TextPdfOverlayBinder(private val formView: STextInputView, private val overlay: TextInputPdfOverlay) : SPdfOverlayBinder<String>(formView.controlId) {

    override fun syncOverlay() {
        val value = formView.value.textValue
        if (formView.dataType === DataType.PHONE) {
            overlay.value = formatPhoneNumber(value)
        } else {
            overlay.value = value
        }
    }

    private fun formatPhoneNumber(input: String): String {
        // Input of three characters or fewer is returned unchanged; on API 21 and later, a null
        // formatting result falls back to the raw input.
        if (input.length > 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return PhoneNumberUtils.formatNumber(input, Locale.getDefault().country) ?: input
            } else {
                @Suppress("DEPRECATION")
                return PhoneNumberUtils.formatNumber(input)
            }
        }
        return input
    }

    override fun overlayDataUpdated(overlay: PdfOverlay<String>, userInput: Boolean) {
        if (userInput) {
            val value = formView.value
            val overlayValue = overlay.value
            // Only user edits are applied. Blank text, including text that is only whitespace,
            // marks the value empty without writing the text into it.
            if (StringUtils.isBlank(overlayValue)) {
                value.setEmpty(true)
            } else {
                value.setEmpty(false)
                value.textValue = overlayValue!!
            }
            formView.value = value
        }
    }

    fun afterCreate() {
        if (formView.dataType === DataType.PHONE) overlay.formatter = PhoneNumberFormattingTextWatcher()
    }
}
