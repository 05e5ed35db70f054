/*
 * Opens a PDF form from the start screen of TabBottomAppActivity and fills it through the overlay
 * views that PdfFormView places over the page. The setup clicks "openPdfForm", finds the
 * SPdfFormView by its control id and draws frames so the overlays get laid out. Taps are given as
 * page rectangles, which getScaledAndMovedRect maps onto the view. The checks read both the form
 * state kept by FormView and the overlay objects, which are reached by reflection on PdfFormView's
 * private list.
 */
package com.solrafen.norranex.ui.view.PDFForms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.overlay.CheckboxPdfOverlay
import com.norranex.library.pdf.overlay.PdfOverlay
import com.norranex_corp.my_pdf_forms_manager.R
import com.solrafen.norranex.ui.activities.TabBottomAppActivity
import com.solrafen.norranex.ui.activities.TabBottomAppActivityTest.control
import com.solrafen.norranex.ui.fragments.FormFragment
import com.solrafen.norranex.ui.view.form.FormView
import com.solrafen.norranex.values.SBooleanValue
import com.solrafen.norranex.values.SPdfFormValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SPdfFormViewTest {

    private lateinit var activity: TabBottomAppActivity
    private lateinit var pdf: SPdfFormView

    @Before
    fun openThePdfFormFromTheStart() {
        activity = Robolectric.buildActivity(TabBottomAppActivity::class.java).setup().get()
        idle()
        control(form().view, "openPdfForm").performClick()
        idle()
        pdf = control(form().view, "pdfForm") as SPdfFormView
        // The taps and child lookups in the tests depend on the overlays being laid out by these
        // frames.
        frames()
    }

    @Test
    fun fillingThePdfForm() {
        // typing into the text overlay changes the form's value
        pdf.children().filterIsInstance<EditText>().first().setText("Ann")
        // Typing reaches the form state under the field's control id and also the matching entry
        // in the PDF value's field list.
        assertEquals("Ann", formValue().getValueByControlId("pdfName").textValue)
        val pdfValue = formValue().getValueByControlId("pdfForm") as SPdfFormValue
        assertEquals("Ann", pdfValue.pdfFormFields.first { it.controlId == "pdfName" }.value)
        // The PDF value's path names an existing local file.
        assertTrue(File(pdfValue.path).isFile)

        // a tap on the checkbox overlay toggles it
        tap(Rect(150, 162, 174, 186))
        assertTrue((formValue().getValueByControlId("pdfAgree") as SBooleanValue).isChecked)
        // The overlays are read by position: index 2 is the checkbox and index 5 the image input.
        assertTrue((overlays()[2] as CheckboxPdfOverlay).checked)

        // an empty image input shows its icon; a photo taken for it shows that file
        val photo = overlays()[5]
        // Before any photo exists, the overlay's value is a drawable URI of the camera icon
        // resource.
        assertEquals("drawable://${R.drawable.ic_photo_camera_primary_color_36dp}", photo.value)
        // Tapping the image overlay starts a camera capture for a result.
        tap(Rect(150, 240, 270, 330))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI's path starts with "/files/", so removing that prefix gives the file's
        // location under filesDir, where the test writes a small JPEG as the camera would.
        File(activity.filesDir, output.path!!.removePrefix("/files/")).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // A RESULT_OK result makes the view take the file that was written.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        idle()
        val path = formValue().getValueByControlId("pdfPhoto").textValue
        assertTrue(File(path).length() > 0)
        // The field's text value is the file path, and the overlay shows that same path.
        assertEquals(path, photo.value)
    }

    @Test
    fun aPhoneFieldShowsTheNumberFormattedAndKeepsItAsTyped() {
        // The second EditText overlay is the phone field.
        val phone = pdf.children().filterIsInstance<EditText>()[1]
        phone.setText("2125551234")
        // Ten digits are shown as "(212) 555-1234" while the form keeps the digits as they were
        // typed.
        assertEquals("(212) 555-1234", phone.text.toString())
        assertEquals("2125551234", formValue().getValueByControlId("pdfPhone").textValue)
        // a number too long to format stays as typed
        phone.setText("123456789012345678901")
        assertEquals("123456789012345678901", formValue().getValueByControlId("pdfPhone").textValue)
    }

    private fun form() = activity.fragmentManager.findFragmentByTag("mainFragment") as FormFragment

    /**
     * The FormView's state holds the live form value that the overlays write into.
     */
    private fun formValue() = (form().view as FormView).state.value

    /**
     * The cast fails for any view that is not a PdfFormView.
     */
    private fun View.children() = (0 until (this as PdfFormView).childCount).map { getChildAt(it) }

    @Suppress("UNCHECKED_CAST")
    private fun overlays() = PdfFormView::class.java.getDeclaredField("overlays")
        .apply { isAccessible = true }.get(pdf) as List<PdfOverlay<Any>>

    /**
     * Sends DOWN and then UP at the center with the same timestamp, so they form a quick tap; idle
     * then runs the handlers the tap posted.
     */
    private fun tap(box: Rect) {
        val rect = pdf.getScaledAndMovedRect(box)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            pdf.dispatchTouchEvent(MotionEvent.obtain(time, time, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
        idle()
    }

    /** Overlays place their views while the page draws; each frame lays them out. */
    private fun frames() = repeat(2) {
        val root = activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be
        // measured when this runs.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
