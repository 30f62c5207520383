/*
 * Lists the events one ad object reports to its observers, from load start through request,
 * payment, show, skip, click and close. Each has an empty default, so an observer such as
 * SGAdLoadImp.Base overrides only what it uses.
 */
package com.welrevio.core.executor.ad;

import com.welrevio.core.SGError;
import com.welrevio.core.module.Priority;

//单个广告对象的生命周期观察者
public interface SGAdObjCycle extends Priority {
    default void on_adCycle_startLoad(Ad.BaseValue value) {
    }

    default void on_adCycle_loadSuccess(Ad.LoadValue value) {
    }

    default void on_adCycle_loadFailed(Ad.LoadValue value, SGError error) {
    }

    default void on_adCycle_userRequest(Ad.RequestValue value) {
    }

    default void on_adCycle_adPaid(Ad.RevenueValue value) {
    }

    default void on_adCycle_showSuccess(Ad.ShowValue value) {
    }

    default void on_adCycle_showFailed(Ad.ShowValue value, SGError error) {
    }

    default void on_adCycle_didSkip(Ad.ShowValue value) {
    }

    default void on_adCycle_didClosed(Ad.CompleteValue value) {
    }

    default void on_adCycle_didClicked(Ad.ShowValue value) {
    }
}
