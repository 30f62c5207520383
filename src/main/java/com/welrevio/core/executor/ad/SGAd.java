/*
 * A thin front for one SGAdDelegate. Every method forwards to the delegate, so playing, closing,
 * observing and chaining all behave as the delegate does.
 */
package com.welrevio.core.executor.ad;

import android.app.Activity;

import com.welrevio.core.SGError;
import com.welrevio.core.module.Priority;

/**
 * The handle callers play an ad through. It wraps one SGAdDelegate.
 */
final public class SGAd {
    /**
     * Every callback has an empty default, so an observer overrides only the events it needs.
     */
    public interface Cycle extends Priority {
        default void onShow(SGAdEnum.AdType type) {
        }

        default void onClick() {
        }

        default void onClose() {
        }

        default void onReward() {
        }

        default void onError(SGError[] errors) {
        }

        default void onMessage(String msg) {
        }
    }

    private final SGAdDelegate dele;

    public SGAd(SGAdDelegate dele) {
        this.dele = dele;
    }

    public void registerCycle(Cycle cycle) {
        dele.registerCycle(cycle);
    }

    public void show(Activity activity, SGAdData data) {
        // Without a reward type, the reward is tied to the show itself, RewardType.show.
        show(activity, data, SGAdEnum.RewardType.show);
    }

    public void show(Activity activity, SGAdData data, SGAdEnum.RewardType rewardType) {
        // The delegate takes the reward type before the data, the reverse of this method's order.
        dele.show(activity, rewardType, data);
    }

    public void close() {
        dele.close();
    }

    /**
     * Makes this ad the next delegate of lastDele, so its events travel back to lastDele. The flag
     * has no use in this delegate and is kept for the callers' form.
     */
    public void connectLastDele(SGAdDelegate lastDele, boolean flag) {
        lastDele.connectNextDele(dele);
    }
}
