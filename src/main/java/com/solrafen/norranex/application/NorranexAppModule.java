/*
 * Builds the loaded app's state: it parses assets/config.json into a Config with Gson and creates
 * the credentials provider and restarter that callers reach through the getters. All three are
 * made once, in the constructor, so a fresh config needs a new module, as
 * NorranexApplication.reloadAppModule does.
 */
package com.solrafen.norranex.application;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ControlDeserializer;
import com.solrafen.norranex.config.controls.Control;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The loaded app: its config (assets/config.json) and the services working on it.
 */
public class NorranexAppModule {

    private final Config config;
    private final UserCredentialsProvider userCredentialsProvider;
    private final AppRestarter appRestarter;

    public NorranexAppModule(Context context) {
        this.config = loadConfig(context);
        this.userCredentialsProvider = new UserCredentialsProvider();
        this.appRestarter = new AppRestarter();
    }

    private static Config loadConfig(Context context) {
        // Reads as UTF-8, and try-with-resources closes the reader whether or not parsing
        // succeeds.
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            // Registering the adapter for Control.class makes Gson call ControlDeserializer for
            // each value declared as Control, such as the elements of Config's forms list.
            return new GsonBuilder()
                    .registerTypeAdapter(Control.class, new ControlDeserializer())
                    .create()
                    .fromJson(reader, Config.class);
        } catch (IOException e) {
            // An unreadable asset makes the constructor throw, so no module exists without a
            // config; Gson's parse errors are unchecked and also propagate from here.
            throw new IllegalStateException("Cannot read config.json", e);
        }
    }

    public long getAppId() {
        return config.getAppId();
    }

    public Config getConfig() {
        return config;
    }

    public UserCredentialsProvider getUserCredentialsProvider() {
        return userCredentialsProvider;
    }

    public AppRestarter getAppRestarter() {
        return appRestarter;
    }
}
