package com.solrafen.norranex.application;

import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.preferences.PreferenceManager;

/**
 * Knows the logged-in user.
 */
public class UserCredentialsProvider {

    /** The logged-in user, kept in "appconfig" across starts; null when nobody is logged in. */
    public UserLoginInfo getUserInfo() {
        // 0 means nobody is logged in, so a user with id 0 would read back as logged out.
        int id = PreferenceManager.getSharedPreferences("appconfig").getInt("userId", 0);
        return id != 0 ? new UserLoginInfo(id) : null;
    }

    public void setUserInfo(UserLoginInfo userInfo) {
        PreferenceManager.getSharedPreferences("appconfig").edit()
                .putInt("userId", userInfo != null ? userInfo.getID() : 0).apply();
    }
}
