/*
 * Boots the whole app inside one Robolectric test. It starts a ProcessorServer over a temporary
 * directory, stores its URL under processorUrl in the appconfig preferences, and then builds the
 * launcher activity. It lays out the decor view at a fixed 1080x1920 size, prints its visible
 * texts depth-first, and draws the same view into a bitmap saved as PNG. The server is stopped in
 * a finally block, so a failing activity start still shuts it down.
 */
package com.solrafen.norranex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrafen.norranex.server.ProcessorServer;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the processor stand-in in this JVM, then the launcher activity under Robolectric.
 * Prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ProcessorServer server = new ProcessorServer(0, Files.createTempDirectory("processor").toFile());
        server.start();
        // The URL is read only after start(), and commit() writes synchronously, so the activity
        // built below already sees the address of the running server.
        NorranexApplication.getInstance().getSharedPreferences("appconfig", 0).edit()
                .putString("processorUrl", server.getProcessorUrl()).commit();
        try {
            TabBottomAppActivity activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
            // Runs the tasks the activity posted to the main looper during setup, so the view tree
            // is complete before it is measured.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // EXACTLY specs force a 1080x1920 layout that matches the bitmap size below, whatever
            // size the default display has.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first. A view that isn't VISIBLE is skipped together with its whole subtree, and
     * a TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
