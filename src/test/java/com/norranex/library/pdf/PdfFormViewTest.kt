/*
 * Robolectric tests for PdfFormView on a screen 400 pixels wide. Each test starts from a fresh
 * form that has been laid out. The first test routes taps to overlays and records each click's
 * name in the shared clicks list. The second test checks how rectangles scale by the viewer zoom
 * and the page-fit zoom.
 */
package com.norranex.library.pdf

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import com.norranex.library.pdf.overlay.BreakerPdfOverlay
import com.norranex.library.pdf.overlay.PdfOverlay
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
class PdfFormViewTest {

    private lateinit var form: PdfFormView
    private val clicks = mutableListOf<String>()

    @Before
    fun showAForm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a page 200 points wide shown 400 pixels wide: the page-fit zoom is 2
        form = PdfFormView(activity).apply { width = 200; height = 259 }
        activity.setContentView(form)
        // Idling the main looper lets posted main-thread work run before any test touches the
        // form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun add(name: String, x: Int, y: Int, enabled: Boolean = true, visible: Boolean = true) {
        val overlay = BreakerPdfOverlay().also {
            it.x = x; it.y = y; it.width = 50; it.height = 50
            it.enabled = enabled; it.visible = visible
        }
        form.addOverlay(overlay, object : PdfOverlayBinder<Any> {
            override fun syncOverlay() {}
            override fun onClick() { clicks.add(name) }
        })
    }

    /** Down and up at a page point; the up comes after the given delay. */
    private fun tap(x: Int, y: Int, delayMillis: Long = 0) {
        // Page points are doubled into view pixels to match the page-fit zoom of 2.
        val event = { action: Int -> MotionEvent.obtain(0, 0, action, x * 2f, y * 2f, 0) }
        form.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN))
        // A real sleep puts wall-clock time between the down and the up, which is what the 250 ms
        // case relies on.
        Thread.sleep(delayMillis)
        form.dispatchTouchEvent(event(MotionEvent.ACTION_UP))
    }

    /**
     * Tracing the taps: (35,35) lies in both "first" (0–50) and "second" (25–75), and the
     * earlier-added "first" wins. (70,70) hits only "second". (120,20) lands on the disabled
     * overlay and (170,20) on the hidden one, so neither clicks. The late (70,70) tap exceeds 200
     * ms and is dropped. (10,10) clicks "first" again.
     */
    @Test
    fun tapsReachTheFirstVisibleEnabledOverlayUnderTheFingerWithin200ms() {
        add("first", 0, 0)
        add("second", 25, 25)
        add("disabled", 100, 0, enabled = false)
        add("hidden", 150, 0, visible = false)

        tap(35, 35)
        tap(70, 70)
        tap(120, 20)
        tap(170, 20)
        tap(70, 70, delayMillis = 250)
        tap(10, 10)

        assertEquals(listOf("first", "second", "first"), clicks)
    }

    @Test
    fun rectanglesScaleByViewerZoomThenPageFit() {
        // origin and size are scaled separately and truncated: the right edge is 1 + 1, not 3
        assertEquals(Rect(1, 1, 2, 2), Rect(3, 3, 6, 6).zoom(0.5f))

        // The viewer zoom of 1.5 leaves getZoom at the page-fit 2, yet getScaledRect applies both
        // factors: 10 × 1.5 × 2 = 30.
        form.pdfView.zoomTo(1.5f)
        assertEquals(2f, form.getZoom())
        assertEquals(Rect(30, 60, 90, 180), form.getScaledRect(Rect(10, 20, 30, 60)))

        // Without a page width there is no page-fit factor, so only the viewer zoom applies: 10 ×
        // 1.5 = 15.
        form.width = null
        assertEquals(Rect(15, 30, 45, 90), form.getScaledRect(Rect(10, 20, 30, 60)))
    }
}
