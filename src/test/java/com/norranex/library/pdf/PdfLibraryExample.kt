package com.norranex.library.pdf

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.norranex.library.pdf.overlay.*
import com.norranex_corp.my_pdf_forms_manager.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Runnable example of the PDF form library (not a test): one overlay of each kind on a page, each with a
 * binder; taps the checkbox and writes target/pdf-library-example.png.
 * Run: mvn test -Dtest=PdfLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
class PdfLibraryExample {

    /** A binder that keeps the overlay's value in a plain field and flips booleans on a tap. */
    class ValueBinder<T>(val overlay: PdfOverlay<T>, var value: T?, val onTap: (T?) -> T? = { it }) : PdfOverlayBinder<T> {
        // Enables the overlay and pushes the held value into it. Called after every overlay is
        // added and again after each tap, so the overlay always shows the binder's value.
        override fun syncOverlay() {
            overlay.enabled = true
            overlay.value = value
        }

        // userInput is ignored: any change the overlay reports, typed or set in code, becomes the
        // held value.
        override fun overlayDataUpdated(overlay: PdfOverlay<T>, userInput: Boolean) {
            value = overlay.value
        }

        // With the default identity onTap, a tap leaves the value as it was, so only overlays
        // given a function change.
        override fun onClick() {
            value = onTap(value)
            syncOverlay()
            println("tapped, value now $value")
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val form = PdfFormView(activity).apply { width = 612; height = 792 }
        val binders = mutableListOf<PdfOverlayBinder<*>>()
        // Bounds are in page units of the 612 x 792 form and are set before addOverlay.
        fun <T> add(overlay: PdfOverlay<T>, x: Int, y: Int, w: Int, h: Int, value: T?, onTap: (T?) -> T? = { it }) {
            overlay.x = x; overlay.y = y; overlay.width = w; overlay.height = h
            val binder = ValueBinder(overlay, value, onTap)
            form.addOverlay(overlay, binder)
            binders.add(binder)
        }
        val image = "drawable://${R.drawable.ic_photo_camera_primary_color_36dp}"
        add(TextPdfOverlay(), 40, 40, 300, 30, "A label")
        add(TextInputPdfOverlay(), 150, 90, 300, 26, "Typed text")
        add(TextButtonPdfOverlay(), 150, 126, 200, 26, "A button")
        add(DropdownPdfOverlay(), 150, 162, 200, 26, "Choose")
        // A null value counts as unchecked: null and false become true, and true becomes false.
        add(CheckboxPdfOverlay(), 150, 198, 24, 24, false) { !(it ?: false) }
        add(RadioPdfOverlay(), 330, 198, 24, 24, true)
        add(ImagePdfOverlay().apply { description = "Photo" }, 150, 240, 120, 90, image)
        add(StaticImagePdfOverlay(), 330, 240, 120, 90, "drawable://${R.drawable.ic_qr_primary_color_36dp}")
        add(BreakerPdfOverlay(), 150, 350, 300, 10, null)

        form.loadPage(activity.assets.open("sample_form.pdf"), 0)
        activity.setContentView(form)
        binders.forEach { it.syncOverlay() }
        // Overlays place their views while the page draws; each frame lays them out for the next draw.
        val root = activity.window.decorView
        // Sized from the decor view as it stands after setup(). A zero width or height here makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        fun frames(count: Int) = repeat(count) {
            root.draw(Canvas(bitmap))
            // Advances the clock 50 ms so posted layout passes run before the next draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // Two frames: the first places the overlay views, and the second draws them laid out.
        frames(2)

        // A tap on the checkbox: down and up at its centre, on screen (scaled by the page fit).
        val rect = form.getScaledAndMovedRect(android.graphics.Rect(150, 198, 174, 222))
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one time and point, so the form sees a tap, not a drag.
            form.dispatchTouchEvent(MotionEvent.obtain(time, time, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
        // The frames after the tap put the flipped checkbox into the image.
        frames(2)
        val file = File("target/pdf-library-example.png")
        // Creates target/ so the write doesn't fail when the folder is absent.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath}")
    }
}
