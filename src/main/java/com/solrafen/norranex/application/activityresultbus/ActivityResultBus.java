package com.solrafen.norranex.application.activityresultbus;

import android.content.Intent;
import android.util.SparseArray;

import com.solrafen.norranex.ui.view.SBundle;

/**
 * Hands out request codes for startActivityForResult and maps each returning result back to the
 * SBundle of the control that asked.
 */
public class ActivityResultBus {

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    /**
     * Entries stay until their result arrives, so a result that never comes leaves its bundle
     * here.
     */
    private final SparseArray<SBundle> pending = new SparseArray<>();
    private int lastCode = 0;

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    /**
     * Codes stay in the lower 16 bits, as Activity requires.
     */
    public synchronized int generateRequestCode(SBundle bundle) {
        // Wraps after 65535 to 0, so 0 can be handed out. A code still pending when its number
        // comes round again is overwritten.
        lastCode = (lastCode + 1) & 0xffff;
        pending.put(lastCode, bundle);
        return lastCode;
    }

    /**
     * @return the waiting SBundle filled with the result, or null when the code is not ours
     */
    public synchronized SBundle onActivityResult(int requestCode, int resultCode, Intent data) {
        SBundle bundle = pending.get(requestCode);
        if (bundle != null) {
            // Removed before delivery, so a second result with the same code returns null.
            pending.remove(requestCode);
            bundle.setResult(resultCode, data);
        }
        return bundle;
    }
}
