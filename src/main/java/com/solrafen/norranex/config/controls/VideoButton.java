package com.solrafen.norranex.config.controls;

/**
 * A YouTube video: its player shows the video of videoId.
 */
public class VideoButton extends Control {

    /**
     * Null when config.json omits videoId.
     */
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
