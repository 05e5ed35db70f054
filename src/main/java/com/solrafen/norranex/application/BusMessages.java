package com.solrafen.norranex.application;

import com.solrafen.norranex.application.configloader.ConfigVersion;

/**
 * The events posted on EventBus.
 */
public final class BusMessages {

    /**
     * Only holds event classes and is never instantiated.
     */
    private BusMessages() {
    }

    /**
     * An update of the app is out (posted sticky by UpdatePush); the app asks the user and restarts.
     */
    public static class RefreshAppRequestEvent {
        /**
         * The fields are final, so a sticky event reads the same for every subscriber.
         */
        private final long appId;
        private final int updateType;
        private final String appName;

        public RefreshAppRequestEvent(long appId, int updateType, ConfigVersion appVersion, String appName) {
            this.appId = appId;
            this.updateType = updateType;
            this.appName = appName;
        }

        public long getAppId() {
            return appId;
        }

        public int getUpdateType() {
            return updateType;
        }

        public String getAppName() {
            return appName;
        }
    }
}
