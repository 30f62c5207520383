/*
 * Base for ad modules, giving them an empty module start and an empty ad object table for
 * subclasses to override.
 */
package com.welrevio.core.module;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad module. SGAdExecutor creates it once the CMP authority is known, starts it, then builds
 * one ad object per configured ad-unit id for each entry of getAdObjectTypeConfig.
 */
public abstract class SGAdBase extends SGModuleBase {

    @Override
    protected void onInitModule() {
    }

    /**
     * Maps a config key (whose value lists the ad-unit ids) to the ad object class. Empty by
     * default: the module creates no ad objects.
     */
    public Map<String, Class<? extends SGAdObjBase>> getAdObjectTypeConfig() {
        // A new map on each call, so changes a caller makes to it are not kept.
        return new HashMap<>();
    }
}
