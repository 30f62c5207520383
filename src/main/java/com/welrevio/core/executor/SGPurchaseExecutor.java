/*
 * Resolves a purchase channel to a registered handle and forwards product queries to it. The
 * promise-based calls go through pick, which gets the handle asynchronously and chains the
 * handle's own promise with thenPromise. getAllProductIds looks the handle up synchronously and
 * returns at once.
 */
package com.welrevio.core.executor;

import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.Triple;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGPromise;

/**
 * Facade over the purchase channels. Each Handle is one channel, named by its moduleName(), and
 * holds that channel's products and the pay modules allowed for each. With no handle every lookup
 * rejects with "no executable objects" and the lists are empty.
 */
public class SGPurchaseExecutor extends SGBaseExecutor<SGPurchaseExecutor.Handle> {

    private final static SGPurchaseExecutor instance = new SGPurchaseExecutor();

    private SGPurchaseExecutor() {
    }

    public interface Handle extends Priority {
        /**
         * Checks the channel's product ids against its store.
         */
        SGPromise<IAP.ValidateResult> verifyProductIds(IAP.ValidateRequest request);

        /**
         * X is the channel's config item, Y the pay module names allowed for the product (empty:
         * any registered pay module), Z the product.
         */
        SGPromise<Triple<IAP.ConfigItem, String[], IAP.Product>> getProductPayConfig(String productId);

        String[] getAllProductIds();
    }

    /**
     * A null channel takes the channel with the highest priority.
     */
    private static SGPromise<Handle> pick(String channel) {
        // A non-null channel is passed to getItemAsync by name. This method adds no fallback to
        // another channel when that name is not found.
        if (channel == null) {
            return instance.getItemAsync(ExecuteType.ChainFlashback);
        }
        return instance.getItemAsync(channel);
    }

    public static SGPromise<IAP.ValidateResult> verifyProductIds(IAP.ValidateRequest request) {
        // The channel comes from the request itself, so a request with a null channel goes to the
        // highest-priority handle.
        return pick(request.channel).thenPromise(it -> it.verifyProductIds(request));
    }

    public static SGPromise<Triple<IAP.ConfigItem, String[], IAP.Product>> getProductPayConfig(String channel, String productId) {
        return pick(channel).thenPromise(it -> it.getProductPayConfig(productId));
    }

    public static String[] getAllPurchaseChannels() {
        return instance.getAllRegisterModuleName();
    }

    /**
     * Unlike pick, this method does not replace a null channel with a priority choice; it passes
     * the channel to getItem as given.
     */
    public static String[] getAllProductIds(String channel) {
        Handle it = instance.getItem(channel);
        // Returns an empty array rather than null, so callers can loop over the result without a
        // null check.
        if (it == null) return new String[0];
        return it.getAllProductIds();
    }
}
