package com.solrafen.norranex.config.controls;

/**
 * An input whose value is a file the system provides (photo, recording, video, document, code, location).
 */
public abstract class FileInput extends Control {
}
