/*
 * An SGAdBase module whose override returns the module name "admobNext.inMobi".
 */
package com.welrevio.admobnextadapter.inmobi;

import com.welrevio.core.module.SGAdBase;

public class InMobi extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.inMobi";
    }
}
