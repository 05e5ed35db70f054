package com.solrafen.norranex;

import android.app.Application;
import android.content.Context;

import com.norranex_corp.my_pdf_forms_manager.R;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.utils.SubmitUtils;

import timber.log.Timber;

public class NorranexApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application starts.
     */
    private static NorranexApplication instance;

    private NorranexAppModule appModule;

    public static NorranexApplication getInstance() {
        return instance;
    }

    /**
     * The running app module's config; null before the application starts.
     */
    public static Config getConfig() {
        // appModule is still null between setting instance and building the module below, so
        // callers during that gap also get null.
        if (instance == null || instance.appModule == null) {
            return null;
        }
        return instance.appModule.getConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Planting only when no tree exists keeps every line from being logged twice if a tree is
        // already planted.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Built after instance is set, so getInstance already works while the module loads its
        // config.
        appModule = new NorranexAppModule(this);
        // Submits left unfinished while offline are sent now, when connected.
        SubmitUtils.sendOutgoing(this);
    }

    public NorranexAppModule getAppModule() {
        return appModule;
    }

    /**
     * Loads the app module and its config again (after an app update).
     */
    public void reloadAppModule() {
        // Only this field is replaced; anything still holding the old module or its config keeps
        // the old one.
        appModule = new NorranexAppModule(this);
    }

    /**
     * The processor URL from SharedPreferences "appconfig" ("processorUrl"), or the built-in one.
     */
    public String getProcessorUrl() {
        return getSharedPreferences("appconfig", Context.MODE_PRIVATE)
                .getString("processorUrl", getString(R.string.processorUrl));
    }
}
