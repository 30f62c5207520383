/*
 * An SGAdBase module whose override returns the module name "admobNext.lormeTix".
 */
package com.welrevio.admobnextadapter.lormetix;

import com.welrevio.core.module.SGAdBase;

public class LormeTix extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.lormeTix";
    }
}
