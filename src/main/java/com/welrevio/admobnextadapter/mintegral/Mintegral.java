/*
 * An SGAdBase module whose override returns the module name "admobNext.mintegral".
 */
package com.welrevio.admobnextadapter.mintegral;

import com.welrevio.core.module.SGAdBase;

public class Mintegral extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.mintegral";
    }
}
