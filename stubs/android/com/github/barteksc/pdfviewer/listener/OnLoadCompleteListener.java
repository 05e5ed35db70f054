// Stand-in for com.github.barteksc:android-pdf-viewer 2.x OnLoadCompleteListener (the library is not served here).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
