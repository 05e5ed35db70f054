/*
 * Kinds a TextInput's dataType can name in config.json, matched by constant name.
 */
package com.solrafen.norranex.config.controls;

public enum DataType {
    TEXT, NUMBER, EMAIL, PHONE, PASSWORD
}
