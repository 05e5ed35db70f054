package com.solrafen.norranex.gcm;

/**
 * Each value is used as the Android channel ID; getActiveChannelID reuses an existing channel with
 * that ID unchanged.
 */
public enum NotificationChannelType {
    //  If you change channel name you have to increase channel name value

    OFFLINE_SUBMIT("offline_submit_channel1.1"),
    REPORTS("reports_channel1.1"),
    REMINDER("reminder_channel1.1"),
    SERVICE("service_channel1.1"),
    DEFAULT("default_channel1.1");


    private final String value;

    NotificationChannelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
