/*
 * An SGAdBase module whose override returns the module name "admobNext.applovin".
 */
package com.welrevio.admobnextadapter.applovin;

import com.welrevio.core.module.SGAdBase;

public class Applovin extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.applovin";
    }
}
