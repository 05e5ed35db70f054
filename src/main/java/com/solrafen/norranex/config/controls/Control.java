package com.solrafen.norranex.config.controls;

/**
 * A control of the config; ControlDeserializer picks the subclass by the JSON "type".
 */
public class Control {

    /**
     * May be null. Lookups by id skip such controls.
     */
    private String controlId;
    private String title;
    private NorranexFrame frame;

    public String getControlId() {
        return controlId;
    }

    public String getTitle() {
        return title;
    }

    public NorranexFrame getFrame() {
        return frame;
    }
}
