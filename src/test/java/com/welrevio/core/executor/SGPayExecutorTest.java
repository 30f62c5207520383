/*
 * Drives a purchase from order creation to its listener when nothing is registered to serve it,
 * and checks that only the failure callback fires. startWork runs first so the SDK is initialised
 * before startPay is called. The test idles the main looper so any posted callback has run before
 * the recorded events are read.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welrevio.core.classs.IAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase in this app, which packages no purchase channel or pay module. The instrumented
 * package only keys a sandbox of its own, shared with the plug-in tests, so the SDK's singletons
 * start fresh there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter")
public class SGPayExecutorTest {

    @Test
    public void aPurchaseWithNoPurchaseChannelFailsToCreateTheOrder() {
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAP.BuyRequest request = new IAP.BuyRequest();
        request.channel = "google";
        request.productId = "gold_1";
        request.token = "user-token";
        // Each callback appends a line, so a repeated or wrong callback would show up as an extra
        // or different entry in the one-element list asserted below.
        List<String> events = new ArrayList<>();

        SGPayExecutor.startPay(activity, request, new SGPayExecutor.Listener() {
            @Override
            public void onCreateOrderFail(IAP.OrderFailEntity entity) {
                events.add("createOrderFail " + entity.productId + " " + entity.errMsg);
            }

            @Override
            public void onCreateOrderSuccess(IAP.OrderEntity entity) {
                events.add("createOrderSuccess");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The message is the executor registry's empty-registry text, the same one
        // SGBaseExecutorTest sees when a One run finds nothing registered.
        assertEquals(List.of("createOrderFail gold_1 no executable objects"), events);
    }
}
