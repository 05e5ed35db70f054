// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android Player API
// (not served here): the members the app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	SUCCESS, INTERNAL_ERROR;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
