/*
 * Lets the player pick a pay channel and reports the choice through a promise. selectedChannels
 * parks the request in static fields and starts the activity on the UI thread. onCreate copies
 * those fields, builds one row per channel and resolves with the tapped index. onDestroy rejects
 * with cancel if nothing was chosen, and clears the statics only when they still belong to this
 * instance.
 */
package com.welrevio.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevio.core.R;
import com.welrevio.core.SGException;
import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.tools.SGPromise;

import java.util.List;

/**
 * Pay channel picker: the product's name and price, then one row (icon and label) per channel.
 * Tapping a row resolves the picker with the row's index; closing it without a choice rejects.
 */
public class SGPayActivity extends Activity {

    /** The open picker's request; one at a time. */
    private static SGPromise<Integer> pending;
    private static IAP.Product pendingProduct;
    private static List<Tuple<Drawable, String>> pendingChannels;

    public static SGPromise<Integer> selectedChannels(Activity activity, IAP.Product product, List<Tuple<Drawable, String>> channels) {
        SGPromise<Integer> promise = new SGPromise<>();
        // Each call replaces the pending request, so only the latest call's product and channels
        // reach the next onCreate.
        pending = promise;
        pendingProduct = product;
        pendingChannels = channels;
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, SGPayActivity.class)));
        return promise;
    }

    private SGPromise<Integer> promise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_welrevio);
        // Copied into the instance so that a later call replacing the statics does not change
        // which promise this picker settles.
        promise = pending;
        IAP.Product product = pendingProduct;
        List<Tuple<Drawable, String>> channels = pendingChannels;
        // With no pending request the picker closes at once; product is not checked and must be
        // non-null whenever channels are set.
        if (promise == null || channels == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_product_name)).setText(product.name);
        ((TextView) findViewById(R.id.tv_product_price)).setText(product.price + " " + product.currencyCode);
        LinearLayout list = findViewById(R.id.ll_channels);
        for (int i = 0; i < channels.size(); i++) {
            final int index = i;
            TextView row = new TextView(this);
            row.setText(channels.get(i).getY());
            row.setCompoundDrawablesWithIntrinsicBounds(channels.get(i).getX(), null, null, null);
            row.setOnClickListener(v -> {
                // Resolving before finish means onDestroy sees the promise settled and skips the
                // cancel rejection.
                promise.resolveValue(index);
                finish();
            });
            list.addView(row);
        }
        findViewById(R.id.iv_return).setOnClickListener(v -> finish());
    }

    /**
     * Runs on every exit, so the return button, the system back key and any destroy before a tap
     * all reject with cancel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without a choice.
        if (promise != null && promise.getState() == SGPromise.State.Pending) {
            promise.rejectException(new SGException("cancel"));
        }
        // Clears the statics only if no newer request replaced them, so a newer picker's data
        // survives.
        if (pending == promise) {
            pending = null;
            pendingProduct = null;
            pendingChannels = null;
        }
    }
}
