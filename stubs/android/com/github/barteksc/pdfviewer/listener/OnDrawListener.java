// Stand-in for com.github.barteksc:android-pdf-viewer 2.x OnDrawListener (the library is not served here).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
