/*
 * FileInput subtype with no fields of its own, mapped from "audioInput".
 */
package com.solrafen.norranex.config.controls;

public class AudioInput extends FileInput {
}
