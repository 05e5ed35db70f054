/*
 * FileInput subtype with no fields of its own, mapped from "locationInput".
 */
package com.solrafen.norranex.config.controls;

public class LocationInput extends FileInput {
}
