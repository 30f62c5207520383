/*
 * Subclasses SGAdBase, and its only override reports the fixed module name "admobNext.pangle".
 */
package com.welrevio.admobnextadapter.pangle;

import com.welrevio.core.module.SGAdBase;

public class Pangle extends SGAdBase {

    /** 模块名称 */
    @Override
    public String moduleName () {
        return "admobNext.pangle";
    }


}
