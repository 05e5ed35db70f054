/*
 * Immutable holder of a user id; UserCredentialsProvider stores it and reads 0 as nobody logged
 * in.
 */
package com.solrafen.norranex.config;

import java.io.Serializable;

/**
 * The logged-in user.
 */
public class UserLoginInfo implements Serializable {

    private final int id;

    public UserLoginInfo(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
