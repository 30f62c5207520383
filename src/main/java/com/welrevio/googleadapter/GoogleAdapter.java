/*
 * Module whose start initializes the Play Games SDK with the application object.
 */
package com.welrevio.googleadapter;

import com.google.android.gms.games.PlayGamesSdk;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;

/**
 * Starts the Google Play Games SDK that googleadapter.playgames uses. It is loaded before
 * PlayGamesAdapter (SGModulesExecutor's list order).
 */
public class GoogleAdapter extends SGModuleBase {
    private static final String TAG = "GoogleAdapter";

    @Override
    public String moduleName() {
        return "google";
    }

    @Override
    protected void onInitModule() {
        SGLog.info(TAG, "onInitModule");
        // Takes the application, not an activity, so no screen has to be showing.
        PlayGamesSdk.initialize(SGApplicationExecutor.getApplication());
    }
}
