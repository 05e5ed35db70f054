package com.solrafen.norranex.config.controls;

/**
 * A picture of a code: a QR code when qrCode is set, else a bar code.
 */
public class CodeInput extends FileInput {

    /**
     * Defaults to false, so a control without qrCode is a bar code.
     */
    private boolean qrCode;

    public boolean isQRCode() {
        return qrCode;
    }
}
