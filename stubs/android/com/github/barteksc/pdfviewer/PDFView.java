// Stand-in for com.github.barteksc:android-pdf-viewer 2.x PDFView, whose pdfium renderer cannot load on a JVM.
// It reads the stream, takes the first page's MediaBox for its size, reports one page, draws the page as a
// white sheet fitted to the view and hands the canvas (moved by the offsets) to the draw listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern MEDIA_BOX =
            Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");

    private float zoom = 1f;
    private float currentXOffset = 0f;
    private float currentYOffset = 0f;
    private float pageWidth = 612f;
    private float pageHeight = 792f;
    private float optimalPageWidth;
    private float optimalPageHeight;
    private int currentPage;
    private boolean loaded;
    private OnDrawListener onDrawListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public float getZoom() {
        return zoom;
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public float getOptimalPageWidth() {
        return optimalPageWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPage();
    }

    /** Fits the page to the view's width, or to its height when the page would be taller. */
    private void fitPage() {
        float ratio = pageWidth / pageHeight;
        optimalPageWidth = getWidth();
        optimalPageHeight = (float) Math.floor(getWidth() / ratio);
        if (optimalPageHeight > getHeight()) {
            optimalPageHeight = getHeight();
            optimalPageWidth = (float) Math.floor(getHeight() * ratio);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) return;
        float width = optimalPageWidth * zoom;
        float height = optimalPageHeight * zoom;
        canvas.save();
        canvas.translate(currentXOffset, currentYOffset);
        canvas.drawColor(Color.LTGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // A blank white sheet takes the place of the rendered page content that the library draws.
        canvas.drawRect(0, 0, width, height, white);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, width, height, currentPage);
        }
        canvas.restore();
    }

    public class Configurator {
        private final InputStream stream;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private int defaultPage;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        /**
         * The page numbers are ignored in this stub, unlike the library, which shows only the
         * listed pages.
         */
        public Configurator pages(int... pages) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /**
         * The stream is read and sized at once on the calling thread, unlike the library, which
         * decodes the document in the background; a read failure here throws IllegalStateException
         * instead of going to an error listener.
         */
        public void load() {
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                Matcher m = MEDIA_BOX.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
                if (m.find()) {
                    pageWidth = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
                    pageHeight = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            onDrawListener = onDraw;
            currentPage = defaultPage;
            loaded = true;
            fitPage();
            // One page is always reported, unlike the library, which reports the document's page
            // count.
            if (onLoad != null) onLoad.loadComplete(1);
            invalidate();
        }
    }
}
