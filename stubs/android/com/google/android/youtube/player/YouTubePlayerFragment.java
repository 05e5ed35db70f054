// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment of the YouTube Android Player API (not served
// here): initialize succeeds at once with a Player that records what it is told; the fragment's view is an empty frame.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider
{
	public Player player;

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener)
	{
		// Ignores the key and succeeds at once, unlike the real fragment, which initializes
		// asynchronously and may report failure.
		player = new Player();
		listener.onInitializationSuccess(this, player, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new FrameLayout(inflater.getContext());
	}

	public static class Player implements YouTubePlayer
	{
		public String cuedVideoId;
		public boolean fullscreen;
		public int fullscreenControlFlags;
		public boolean showFullscreenButton;
		public int currentTimeMillis;
		private OnFullscreenListener fullscreenListener;

		@Override
		public void cueVideo(String videoId)
		{
			cuedVideoId = videoId;
		}

		/** Like the player's own fullscreen button: a change of state is told to the fullscreen listener. */
		@Override
		public void setFullscreen(boolean fullscreen)
		{
			if (this.fullscreen != fullscreen)
			{
				this.fullscreen = fullscreen;
				if (fullscreenListener != null)
				{
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		}

		@Override
		public void setFullscreenControlFlags(int flags)
		{
			fullscreenControlFlags = flags;
		}

		@Override
		public void setShowFullscreenButton(boolean show)
		{
			showFullscreenButton = show;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener)
		{
			fullscreenListener = listener;
		}

		@Override
		public int getCurrentTimeMillis()
		{
			return currentTimeMillis;
		}
	}
}
