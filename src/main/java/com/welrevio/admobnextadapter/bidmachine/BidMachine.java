/*
 * An SGAdBase module whose override returns the module name "admobNext.bidMachine".
 */
package com.welrevio.admobnextadapter.bidmachine;

import com.welrevio.core.module.SGAdBase;

public class BidMachine extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.bidMachine";
    }
}
