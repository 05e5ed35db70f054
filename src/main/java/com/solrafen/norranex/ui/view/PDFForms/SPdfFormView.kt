/*
 * Builds an interactive PDF page from a PdfFormControl. The bundled asset is copied into app
 * storage and the page is loaded from that copy. Each field that has a matching view gets an
 * overlay at the field's box and a binder tying the overlay to the view. This view becomes each
 * bound view's listener, so a value change resyncs that one overlay and redraws. getValue walks
 * every field again and turns each view's current value into the text the server writes.
 */
package com.solrafen.norranex.ui.view.PDFForms

import android.content.Context
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.overlay.CheckboxPdfOverlay
import com.norranex.library.pdf.overlay.ImagePdfOverlay
import com.norranex.library.pdf.overlay.PdfOverlay
import com.norranex.library.pdf.overlay.RadioPdfOverlay
import com.norranex.library.pdf.overlay.TextButtonPdfOverlay
import com.norranex.library.pdf.overlay.TextInputPdfOverlay
import com.solrafen.norranex.config.controls.NorranexButton
import com.solrafen.norranex.config.controls.NorranexFrame
import com.solrafen.norranex.config.controls.PdfFormControl
import com.solrafen.norranex.interfaces.SViewListener
import com.solrafen.norranex.ui.view.SBooleanInputView
import com.solrafen.norranex.ui.view.SButton
import com.solrafen.norranex.ui.view.SFileInputView
import com.solrafen.norranex.ui.view.SRadioInputView
import com.solrafen.norranex.ui.view.STextInputView
import com.solrafen.norranex.ui.view.SView
import com.solrafen.norranex.ui.view.pdf.binder.ClickableOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.ImageFileOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.SBooleanInputViewPdfOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.SRadioInputViewPdfOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.TextPdfOverlayBinder
import com.solrafen.norranex.utils.FileUtils
import com.solrafen.norranex.values.SBooleanValue
import com.solrafen.norranex.values.SFileValue
import com.solrafen.norranex.values.SPdfFormValue
import com.solrafen.norranex.values.SRadioInputValue
import java.io.File

/**
 * The view of a PdfFormControl: its page (the asset, copied to a local file) with one overlay per field,
 * bound to the (unattached) view of the field's control and re-synced whenever that view's value changes.
 * Its value is the local file with the fields holding the views' current values.
 */
@Suppress("UNCHECKED_CAST")
class SPdfFormView(context: Context, private val control: PdfFormControl, views: List<SView<*>>) :
    PdfFormView(context), SView<SPdfFormValue>, SViewListener {

    /**
     * This map is keyed by control id; if two views share an id, associateBy keeps the last one.
     */
    private val viewsById = views.associateBy { it.controlId }
    private val binders = mutableMapOf<String, PdfOverlayBinder<*>>()
    private val file = File(File(context.filesDir, "pdf_forms"), "${control.controlId}.pdf")
    /**
     * controlId and frame start from the control but can be replaced through the SView setters;
     * the file name keeps the original id.
     */
    private var controlId: String = control.controlId
    private var frame: NorranexFrame? = control.frame

    init {
        width = control.pageWidth
        height = control.pageHeight
        FileUtils.copyToFile(context.assets.open(control.pdfAsset), file)
        for (field in control.fields) {
            // A field with no matching view gets no overlay, but it still appears in getValue with
            // a null value.
            val view = viewsById[field.controlId] ?: continue
            binders[field.controlId] = bind(view, field)
            view.setSViewListener(this)
        }
        // The page is loaded from the copied file rather than the asset, so getValue can report a
        // real path.
        loadPage(file.inputStream(), control.page)
        // Syncing runs after loadPage, so the overlays start out showing the views' current
        // values.
        binders.values.forEach { it.syncOverlay() }
    }

    /**
     * Order matters: a file input, or a button whose control has an image URL, gets an image
     * overlay. Every other view, including plain buttons, becomes a clickable text button.
     */
    private fun bind(view: SView<*>, field: PdfField): PdfOverlayBinder<*> = when {
        view is STextInputView -> TextInputPdfOverlay().let { overlay ->
            TextPdfOverlayBinder(view, overlay).also { add(overlay, it, field); it.afterCreate() }
        }
        view is SRadioInputView -> RadioPdfOverlay().let { add(it, SRadioInputViewPdfOverlayBinder(view, it), field) }
        view is SBooleanInputView -> CheckboxPdfOverlay().let { add(it, SBooleanInputViewPdfOverlayBinder(view, it), field) }
        // The image URL is looked up by the view's control id; a missing control or a control that
        // is not a button counts as having no image.
        view is SFileInputView || (view is SButton && (control.getControlByControlId(view.controlId) as? NorranexButton)?.imageUrl != null) ->
            ImagePdfOverlay().let { add(it, ImageFileOverlayBinder(view as SView<SFileValue>, it), field) }
        else -> TextButtonPdfOverlay().let { add(it, ClickableOverlayBinder(view, it), field) }
    }

    /**
     * The field's box is copied onto the overlay before it is registered; for example, a field at
     * x=50, y=700, 200 by 20 gives an overlay with the same numbers.
     */
    private fun <C, B : PdfOverlayBinder<C>> add(overlay: PdfOverlay<C>, binder: B, field: PdfField): B {
        overlay.x = field.x
        overlay.y = field.y
        overlay.width = field.width
        overlay.height = field.height
        addOverlay(overlay, binder)
        return binder
    }

    override fun onValueChanged(view: SView<*>) {
        // A change from a view with no binder still triggers a redraw.
        binders[view.controlId]?.syncOverlay()
        redraw()
    }

    /** What the server writes for a field: a file's path, a mark for a checked box, else the text. */
    private fun fieldValue(view: SView<*>?): String? {
        // A missing view or a null value gives null, which getValue keeps as the field's value.
        val value = view?.value ?: return null
        return when {
            // This is checked before the value types, so a button never writes a value, not even
            // an image.
            view is SButton -> null
            value is SFileValue -> if (value.isEmpty) null else value.path
            // Unchecked boxes and radios give "" rather than null, so their field still carries a
            // blank value.
            value is SBooleanValue -> if (value.isChecked) "X" else ""
            value is SRadioInputValue -> if (value.isChecked) "X" else ""
            value.isEmpty -> ""
            else -> value.textValue
        }
    }

    /**
     * The path is always the local copy and isEmpty is always false, even before any field is
     * filled.
     */
    override fun getValue(): SPdfFormValue = SPdfFormValue(controlId).apply {
        path = file.absolutePath
        isEmpty = false
        control.fields.forEach { field ->
            val view = viewsById[field.controlId]
            // Only fields with a non-null value get the file attached. A non-empty file field
            // therefore carries both its path and its SFileValue, and PdfField.toJson writes the
            // file's current path.
            pdfFormFields.add(field.withValue(fieldValue(view)).also { if (it.value != null) it.file = view?.value as? SFileValue })
        }
    }

    /** The fields' views hold their own values; the file is always this form's fresh copy. */
    override fun setValue(value: SPdfFormValue) {
    }

    override fun getFrame(): NorranexFrame? = frame

    override fun setFrame(frame: NorranexFrame?) {
        this.frame = frame
    }

    override fun getControlId(): String = controlId

    override fun setControlId(controlId: String) {
        this.controlId = controlId
    }

    /** The form's value is read when it is submitted; no one listens to it. */
    override fun setSViewListener(viewListener: SViewListener?) {
    }
}
