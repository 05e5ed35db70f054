/*
 * FileInput subtype with no fields of its own, mapped from "documentInput".
 */
package com.solrafen.norranex.config.controls;

public class DocumentInput extends FileInput {
}
