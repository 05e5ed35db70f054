package com.solrafen.norranex.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Keeps the parents (e.g. the form's scroll view) from taking a gesture that scrolls inside the view. */
    public static void processInnerScroll(View view, MotionEvent event) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            int action = event.getActionMasked();
            // Down and move keep interception off. Up and cancel turn it back on, so the parent
            // can take the next gesture.
            parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
    }
}
