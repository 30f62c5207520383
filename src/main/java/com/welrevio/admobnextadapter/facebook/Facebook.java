/*
 * An SGAdBase module whose override returns the module name "admobNext.facebook".
 */
package com.welrevio.admobnextadapter.facebook;

import com.welrevio.core.module.SGAdBase;

public class Facebook extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.facebook";
    }
}
