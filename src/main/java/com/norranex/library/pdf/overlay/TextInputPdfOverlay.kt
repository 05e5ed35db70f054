/*
 * Editable text field overlay: attachTo creates a hidden EditText in the form container. Each draw
 * paints the field rectangle, then moves, resizes and rescales that EditText to the zoomed box.
 * Edits reach the binder through a text watcher, and isUserInput tells typed changes apart from
 * those made through the value setter. gravity, inputType and formatter may be set before or after
 * attach: attachTo copies in values set before, and the delegates push later changes to the live
 * view.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible

class TextInputPdfOverlay : PdfOverlay<String>() {

    var gravity: Int by onChangeDelegate(Gravity.START or Gravity.CENTER_VERTICAL) { _, newValue ->
        textEditView?.gravity = newValue
    }

    private var fontSize = 12f

    var inputType: Int by onChangeDelegate(InputType.TYPE_CLASS_TEXT) { _, newValue ->
        textEditView?.inputType = newValue
    }

    var textEditView: EditText? = null
        private set

    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder<String>?) {
        super.attachTo(container, binder)
        val textEdit = EditText(container.context).apply {
            setPadding(0, 0, 0, 0)
            visibility = View.GONE
            background = null
            inputType = this@TextInputPdfOverlay.inputType
            gravity = this@TextInputPdfOverlay.gravity
        }

        addViewToContainer(container, textEdit)
        textEdit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs for every change, including setText from the value setter, which is why
                // that setter clears isUserInput first.
                binder?.overlayDataUpdated(this@TextInputPdfOverlay, isUserInput)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Adds the formatter current at attach time; later replacements go through the formatter
        // delegate, which removes the old watcher before adding the new one.
        textEdit.addTextChangedListener(formatter)
        textEditView = textEdit
    }

    override fun doOnInitialized(isInitialized: Boolean) {
        super.doOnInitialized(isInitialized)
        textEditView.setVisible(initialized)
    }

    fun updateView(pdf: PdfFormView) {
        textEditView.setVisible(initialized && visible)
        textEditView?.run {
            fitTo(this, pdf.getScaledAndMovedRect(defaultRect))
            val scaledFontSize = (fontSize * pdf.getZoom() * pdf.pdfView.zoom)
            // Side padding is 30% of the scaled font size: 12 at combined zoom 1.5 gives 18 px
            // text and 5 px padding.
            val padding = (scaledFontSize * 0.3).toInt()
            setPadding(padding, paddingTop, padding, paddingBottom)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize)
        }
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
        }
        updateView(pdf)
    }

    var formatter: TextWatcher by onChangeDelegate(emptyWatcher) { oldValue, newValue ->
        textEditView?.removeTextChangedListener(oldValue)
        textEditView?.addTextChangedListener(newValue)
    }
    override var value: String?
        get() = textEditView?.text?.toString()
        set(value) {
            isUserInput = false
            textEditView?.run {
                setText(value)
                if (hasFocus()) {
                    // Deferred to the view's message queue; while the field has focus, this places
                    // the caret after the new text.
                    post { setSelection(text.length) }
                }
            }
            isUserInput = true
        }

    companion object {
        /**
         * Shared no-op default for formatter, so the delegate always has a watcher to remove when
         * a new one is set.
         */
        val emptyWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }
}
