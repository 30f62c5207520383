/*
 * An SGAdBase module whose override returns the module name "admobNext.moloco".
 */
package com.welrevio.admobnextadapter.moloco;

import com.welrevio.core.module.SGAdBase;

public class Moloco extends SGAdBase {

    @Override
    public String moduleName() {
        return "admobNext.moloco";
    }
}
