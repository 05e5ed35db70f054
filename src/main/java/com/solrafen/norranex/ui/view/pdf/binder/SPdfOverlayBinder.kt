/*
 * Base class that gives each overlay binder the id of its form control.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.PdfOverlayBinder

abstract class SPdfOverlayBinder<T>(val controlId: String) : PdfOverlayBinder<T>
