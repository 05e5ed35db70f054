/*
 * Checks the video control in the "openDetails" form: the player cues its video, going fullscreen
 * hands playback to an outside activity started for a result, and the player survives a trip to
 * settings. The player fragment is a child of "mainFragment" stored under the "introVideo" tag,
 * and the tests read and set its player's fields directly.
 */
package com.solrafen.norranex.ui.view;

import static com.solrafen.norranex.ui.activities.TabBottomAppActivityTest.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SYoutubeViewTest {

    private TabBottomAppActivity activity;

    @Before
    public void openTheFormWithTheVideo() {
        activity = Robolectric.buildActivity(TabBottomAppActivity.class).setup().get();
        idle();
        control(mainFragment().getView(), "openDetails").performClick();
        idle();
    }

    @Test
    public void theVideoIsCuedAndFullscreenPlaysInTheExternalPlayerUntilItsResultComes() {
        YouTubePlayerFragment.Player player = playerFragment().player;
        // The form opened in setup has already cued the video by the time the test starts.
        assertEquals("M7lc1UVf-VE", player.cuedVideoId);

        // 42000 ms becomes "#t=42", a time in whole seconds, in the URL of the outside player.
        player.currentTimeMillis = 42000;
        player.setFullscreen(true);
        Intent external = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://www.youtube.com/watch?v=M7lc1UVf-VE#t=42", external.getDataString());
        // The outside player is asked to open fullscreen through the "force_fullscreen" extra.
        assertTrue(external.getBooleanExtra("force_fullscreen", false));

        // The returning result switches the in-app player out of fullscreen.
        shadowOf(activity).receiveResult(external, Activity.RESULT_OK, null);
        assertFalse(player.fullscreen);
    }

    @Test
    public void theVideoComesBackAfterSettings() {
        activity.findViewById(R.id.settings_tab).performClick();
        idle();
        activity.onBackPressed();
        idle();
        // After going back from settings the player fragment is added again with the same video
        // cued.
        assertTrue(playerFragment().isAdded());
        assertEquals("M7lc1UVf-VE", playerFragment().player.cuedVideoId);
    }

    private Fragment mainFragment() {
        return activity.getFragmentManager().findFragmentByTag("mainFragment");
    }

    private YouTubePlayerFragment playerFragment() {
        return (YouTubePlayerFragment) mainFragment().getChildFragmentManager().findFragmentByTag("introVideo");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
