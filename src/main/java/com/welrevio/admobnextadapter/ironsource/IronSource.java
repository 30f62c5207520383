/*
 * An SGAdBase module whose override returns the module name "admobNext.ironsource".
 */
package com.welrevio.admobnextadapter.ironsource;

import com.welrevio.core.module.SGAdBase;

public class IronSource extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.ironsource";
    }
}
