// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API (not served here):
// the members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer
{
	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

	interface Provider
	{
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener
	{
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener
	{
		void onFullscreen(boolean fullscreen);
	}

	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	void setFullscreenControlFlags(int flags);

	void setShowFullscreenButton(boolean show);

	void setOnFullscreenListener(OnFullscreenListener listener);

	int getCurrentTimeMillis();
}
