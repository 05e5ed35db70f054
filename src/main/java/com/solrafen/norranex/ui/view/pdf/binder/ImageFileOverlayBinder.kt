package com.solrafen.norranex.ui.view.pdf.binder

import android.util.Log
import com.norranex.library.pdf.overlay.ImagePdfOverlay
import com.norranex_corp.my_pdf_forms_manager.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.config.controls.CodeInput
import com.solrafen.norranex.config.controls.NorranexButton
import com.solrafen.norranex.getControlById
import com.solrafen.norranex.ui.view.SAudioInputView
import com.solrafen.norranex.ui.view.SCodeInputView
import com.solrafen.norranex.ui.view.SDocumentInputView
import com.solrafen.norranex.ui.view.SImageInputView
import com.solrafen.norranex.ui.view.SLocationInputView
import com.solrafen.norranex.ui.view.SVideoInputView
import com.solrafen.norranex.ui.view.SView
import com.solrafen.norranex.values.SDocumentValue
import com.solrafen.norranex.values.SFileValue
import com.solrafen.norranex.values.SVideoValue

class ImageFileOverlayBinder(formView: SView<SFileValue>, private val imagePdfOverlay: ImagePdfOverlay) : ClickableOverlayBinder<SFileValue>(formView, imagePdfOverlay) {

    override fun syncOverlay() {
        var path: String?
        var description = ""
        val value = formView.value
        if (formView is SAudioInputView) {
            if (value.isEmpty) {
                path = "drawable://${R.drawable.ic_mic_primary_color_36dp}"
            } else {
                path = "drawable://${R.drawable.ic_audiotrack_primary_color_36dp}"
                // A path beginning with http is shown verbatim as the caption; any other path gets
                // the generic linked-file text with "audio" filled in.
                if (isHttpUrl(value.path))
                    description = value.path
                else
                    description = formView.context.resources.getString(R.string.pdfLinkedFile, "audio")
            }
        } else if (formView is SVideoInputView) {
            if (value.isEmpty) {
                path = "drawable://${R.drawable.ic_videocam_primary_color_36dp}"
            } else {
                val videoValue = value as? SVideoValue
                // Values that are not video values, or that have no thumbnail, fall back to the
                // same videocam icon used for the empty case.
                path = videoValue?.thumbnail ?: "drawable://${R.drawable.ic_videocam_primary_color_36dp}"
                if (isHttpUrl(value.path))
                    description = value.path
                else
                    description = formView.context.resources.getString(R.string.pdfLinkedFile, "video")
            }
        } else if (formView is SCodeInputView) {
            // A null control lookup gives false, so an empty value then shows the line icon rather
            // than the QR icon.
            val isQR = (formView.getControlById() as CodeInput?)?.isQRCode ?: false
            if (value.isEmpty) {
                path = if (isQR) "drawable://${R.drawable.ic_qr_primary_color_36dp}" else "drawable://${R.drawable.ic_line_primary_color_16dp}"
            } else {
                path = value.path
            }
        } else if (formView is SImageInputView) {
            if (value.isEmpty) {
                // A type equal to 2 picks a different empty icon from every other type value.
                path = if (formView.type == 2) "drawable://${R.drawable.ic_photo_size_select_actual_primary_color_36dp}" else "drawable://${R.drawable.ic_photo_camera_primary_color_36dp}"
            } else {
                path = value.path
            }
        } else if (formView is SLocationInputView) {
            if (value.isEmpty) {
                path = "drawable://${R.drawable.ic_location_pin_primary_color_36dp}"
            } else {
                path = value.path
            }
        } else if (formView is SDocumentInputView) {
            if (value.isEmpty) {
                path = "drawable://${formView.emptyDrawableRes}"
            } else {
                val documentValue = value as? SDocumentValue
                // Values that are not document values, or that have no preview path, fall back to
                // the view's own empty drawable.
                path = documentValue?.previewPath ?: "drawable://${formView.emptyDrawableRes}"
                if (isHttpUrl(value.path))
                    description = value.path
                else
                    description = formView.context.resources.getString(R.string.pdfLinkedFile, "document")
            }
        } else {
            // For any other view type, an empty value clears the image. A non-empty value with a
            // null path falls back to the imageUrl of the config control with this controlId, or
            // stays null when no control is found.
            if (value.isEmpty)
                path = null
            else
                path = value.path ?: (NorranexApplication.getConfig()?.getControlById(controlId) as NorranexButton?)?.imageUrl
        }
        Log.d("PDF", "$path $description")
        imagePdfOverlay.enabled = formView.isViewEnabled
        imagePdfOverlay.visible = formView.isVisible
        imagePdfOverlay.description = description
        imagePdfOverlay.value = path
    }

    /**
     * True only for a non-null string starting with "http", which also matches https; null gives
     * false.
     */
    private fun isHttpUrl(url: String?) = url?.startsWith("http") ?: false
}
