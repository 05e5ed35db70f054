package com.solrafen.norranex.config.controls;

/**
 * Adds nothing to FileInput. The "videoInput" type alone selects this class.
 */
public class VideoInput extends FileInput {
}
