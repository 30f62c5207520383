/*
 * An SGAdBase module whose override returns the module name "admobNext.bigoAds".
 */
package com.welrevio.admobnextadapter.bigoads;

import com.welrevio.core.module.SGAdBase;

public class BigoAds extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.bigoAds";
    }
}
