/*
 * Control whose two value strings default to "Yes" and "No" when config.json omits them.
 */
package com.solrafen.norranex.config.controls;

public class BooleanInput extends Control {

    private String yesValue = "Yes";
    private String noValue = "No";

    public String getYesValue() {
        return yesValue;
    }

    public String getNoValue() {
        return noValue;
    }
}
