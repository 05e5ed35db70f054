/*
 * Embeds a YouTube player fragment for a video button and cues the video whose id is the value's
 * text. The constructor inflates the layout and, only when the main fragment is visible, adds the
 * player fragment to its container tagged with the control id. setValue then initializes that
 * fragment with the developer key, and onInitializationSuccess configures the player. Going
 * fullscreen hands playback to an external viewer through startActivityForResult; onActivityResult
 * matches the result by control id and takes the in-app player out of fullscreen.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.application.activityresultbus.ActivityResultBus;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.VideoButton;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.activities.TabBottomAppActivity;
import com.solrafen.norranex.utils.ViewUtils;
import com.solrafen.norranex.values.SValue;

public class SYoutubeView extends FrameLayout implements
		YouTubePlayer.OnInitializedListener, SView, WaitActivityResult
{
	private String controlId;
	private NorranexFrame frame;
	private SValue sValue;
	private CustomYouTubePlayerFragment fragment;
	/**
	 * Guards against launching the external viewer again while repeated fullscreen events arrive.
	 */
	private boolean fullScreen = false;
	/**
	 * Set only on a first, non-restored initialization; onActivityResult uses it to leave
	 * fullscreen.
	 */
	private YouTubePlayer player;

	public SYoutubeView(Context context, VideoButton control)
	{
		super(context);
		this.controlId = control.getControlId();
		frame = control.getFrame();

		// The cast assumes the view is created with a TabBottomAppActivity as its context.
		TabBottomAppActivity activity = ((TabBottomAppActivity) getContext());
		activity.getLayoutInflater().inflate(R.layout.youtube_layer, this, true);

		Fragment mainFragment = activity.getFragmentManager().findFragmentByTag("mainFragment");
		// Child fragment managers need API 17. When this branch is skipped, fragment stays null
		// and setValue never initializes a player.
		if (mainFragment != null && mainFragment.isVisible() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
			fragment = CustomYouTubePlayerFragment.newInstance();
			fragmentManager.beginTransaction().replace(R.id.youtube_container, fragment, controlId).commit();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored)
	{
		// A restored player keeps its earlier state, so nothing is configured and the player field
		// is not set in that case.
		if (!wasRestored)
		{
			// Specify that we want to handle fullscreen behavior ourselves.
			youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
			youTubePlayer.setShowFullscreenButton(true);

			// Cue the video
			final String videoId = getValue().getTextValue();
			youTubePlayer.cueVideo(videoId);


			// Only a switch into fullscreen while not already fullscreen opens the external
			// viewer, starting at the current time in whole seconds; for example, 95400 ms gives
			// #t=95. The request code comes from ActivityResultBus for a bundle holding the
			// control id. Any other event forces the in-app player out of fullscreen.
			youTubePlayer.setOnFullscreenListener(fullscreen -> {
                if (fullscreen && !fullScreen)
                {
                    fullScreen = true;

                    // Continue playback in an external player from the current position
                    Activity activity = ((Activity) SYoutubeView.this.getContext());
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v="
                                    + videoId + "#t=" + (youTubePlayer.getCurrentTimeMillis() / 1000)));
                    intent.putExtra("finish_on_ended", true);
                    intent.putExtra("force_fullscreen", true);
                    SBundle bundle = new SBundle(getControlId());
                    activity.startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
                }
                else
                {
                    youTubePlayer.setFullscreen(false);
                    fullScreen = false;
                }
            });

			player = youTubePlayer;
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result)
	{
		Toast.makeText(getContext(),
				"error",
				Toast.LENGTH_SHORT).show();
		// User-recoverable errors get the library's own dialog with request code 1; other errors
		// get a toast with the result text.
		if (result.isUserRecoverableError())
		{
			result.getErrorDialog((Activity) getContext(), 1).show();
		}
		else
		{
			String errorMessage = String
					.format("There was an error initializing the YouTubePlayer (%1$s)",
							result.toString());
			Toast.makeText(getContext(),errorMessage, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public NorranexFrame getFrame()
	{
		return frame;
	}

	@Override
	public void setFrame(NorranexFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public boolean isVisible()
	{
		return ViewUtils.isVisible(this);
	}

	@Override
	public SValue getValue()
	{
		return sValue;
	}

	/**
	 * Null values, and values that arrive when no fragment was created, are ignored and not
	 * stored; each accepted value initializes the fragment again.
	 */
	@Override
	public void setValue(SValue sValue)
	{
		if (sValue != null && fragment != null)
		{
			this.sValue = sValue;
			String key = getContext().getString(R.string.youtubeDeveloperKey);
			fragment.initialize(key, this);
		}
	}

	@Override
	public String getControlId()
	{
		return controlId;
	}

	@Override
	public void setControlId(String controlId)
	{
		this.controlId = controlId;
	}

	@Override
	public boolean isViewEnabled()
	{
		return isEnabled();
	}

	@Override
	public void setViewEnabled(boolean enabled)
	{
		setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible)
	{
		ViewUtils.setVisible(this, visible);
	}

	@Override
	public void setSViewListener(SViewListener viewListener)
	{
		//no need to implement
	}

	/**
	 * Returning true claims the result for this view; false lets other listeners check it.
	 */
	@Override
	public boolean onActivityResult(SBundle sBundle)
	{
		//compare control ids to determine whether the activity result belongs to this view
		if (getControlId().equals(sBundle.getControlId()))
		{
			if (player != null)
				player.setFullscreen(false);
			return true;
		}
		return false;
	}

	public static class CustomYouTubePlayerFragment extends YouTubePlayerFragment
	{
		public static CustomYouTubePlayerFragment newInstance()
		{
			return new CustomYouTubePlayerFragment();
		}

		@Override
		public void onSaveInstanceState(Bundle bundle)
		{
			// keep the player's child views from saving their state
			View view = getView();
			if (view instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup) view;
				// Turning off saving from the parent for each direct child stops those views from
				// storing their own state when the fragment's state is saved.
				for (int i = 0; i < group.getChildCount(); i++)
				{
					View child = group.getChildAt(i);
					child.setSaveFromParentEnabled(false);
				}

			}
			super.onSaveInstanceState(bundle);
		}
	}
}
