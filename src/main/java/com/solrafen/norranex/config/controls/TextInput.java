/*
 * Control with a DataType that stays TEXT unless config.json sets dataType.
 */
package com.solrafen.norranex.config.controls;

public class TextInput extends Control {

    private DataType dataType = DataType.TEXT;

    public DataType getDataType() {
        return dataType;
    }
}
