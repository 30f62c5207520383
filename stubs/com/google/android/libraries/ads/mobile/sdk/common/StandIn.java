// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven):
// not an SDK class, the stand-in's own shared part. Every callback runs on the main thread. A load takes LOAD_MILLIS
// and fails when the ad-unit id is empty; a loaded ad comes from one "stand-in" source and earns 2000 micros of USD.
// A full-screen ad is a plain dialog: it reports showed, impression and paid, a tap on it is a click, and it closes
// by itself after PLAY_MILLIS (a rewarded ad gives its reward first); Back closes it early, with no reward.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class StandIn {
    public static final long LOAD_MILLIS = 100;
    public static final long PLAY_MILLIS = 300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static ResponseInfo responseInfo() {
        return new ResponseInfo(new AdSourceResponseInfo("stand-in", "0", "stand-in", "0"), null);
    }

    /** Loads one ad for the ad unit after LOAD_MILLIS. */
    public static <T> void load(String adUnitId, Function<String, T> create, AdLoadCallback<T> callback) {
        MAIN.postDelayed(() -> {
            // Only a null or empty id fails here, unlike the SDK, where network errors or no fill
            // also fail a load.
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "ad unit id is empty"));
            } else {
                callback.onAdLoaded(create.apply(adUnitId));
            }
        }, LOAD_MILLIS);
    }

    /** Runs the event on the ad's callback of the moment, if it has one. */
    public static void fire(Supplier<? extends AdEventCallback> callback, Consumer<AdEventCallback> event) {
        MAIN.post(() -> {
            AdEventCallback current = callback.get();
            if (current != null) {
                event.accept(current);
            }
        });
    }

    /** The events of an ad that is now on screen. */
    public static void fireShown(Supplier<? extends AdEventCallback> callback) {
        fire(callback, AdEventCallback::onAdImpression);
        // Each shown ad earns a fixed 2000 micros of USD here, while real paid values differ per
        // ad.
        fire(callback, c -> c.onAdPaid(new AdValue(AdValue.PrecisionType.ESTIMATED, 2000, "USD")));
    }

    public static void showFullScreen(Activity activity, String text, Supplier<? extends AdEventCallback> callback, Runnable onReward) {
        if (activity == null || activity.isFinishing()) {
            fire(callback, c -> c.onAdFailedToShowFullScreenContent(new FullScreenContentError(1, "no activity to show in")));
            return;
        }
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> fire(callback, AdEventCallback::onAdClicked));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> fire(callback, AdEventCallback::onAdDismissedFullScreenContent));
        dialog.show();
        fire(callback, AdEventCallback::onAdShowedFullScreenContent);
        fireShown(callback);
        // The ad closes itself after PLAY_MILLIS, unlike SDK full-screen ads, which wait for the
        // user to close them.
        MAIN.postDelayed(() -> {
            if (dialog.isShowing()) {
                if (onReward != null) {
                    onReward.run();
                }
                dialog.dismiss();
            }
        }, PLAY_MILLIS);
    }

    /**
     * Keeps a buffer of loaded ads per ad unit, filled one load at a time. A failed fill is tried
     * again the next time someone asks whether an ad is available.
     */
    public static final class Preloader<T> {
        private final Function<String, T> create;
        private final Map<String, Unit<T>> units = new HashMap<>();

        public Preloader(Function<String, T> create) {
            this.create = create;
        }

        public synchronized void start(String adUnitId, PreloadConfiguration configuration, PreloadCallback callback) {
            Unit<T> unit = new Unit<>(configuration, callback);
            units.put(adUnitId, unit);
            fill(adUnitId, unit);
        }

        public synchronized boolean isAdAvailable(String adUnitId) {
            Unit<T> unit = units.get(adUnitId);
            if (unit == null) {
                return false;
            }
            if (unit.ads.isEmpty()) {
                fill(adUnitId, unit);
            }
            return !unit.ads.isEmpty();
        }

        public synchronized T pollAd(String adUnitId) {
            Unit<T> unit = units.get(adUnitId);
            if (unit == null) {
                return null;
            }
            T ad = unit.ads.poll();
            fill(adUnitId, unit);
            return ad;
        }

        private void fill(String adUnitId, Unit<T> unit) {
            if (unit.filling || unit.ads.size() >= unit.configuration.getBufferSize()) {
                return;
            }
            unit.filling = true;
            load(adUnitId, create, new AdLoadCallback<T>() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    synchronized (Preloader.this) {
                        unit.filling = false;
                    }
                    unit.callback.onAdFailedToPreload(adUnitId, error);
                }

                @Override
                public void onAdLoaded(T ad) {
                    synchronized (Preloader.this) {
                        unit.filling = false;
                        unit.ads.add(ad);
                    }
                    unit.callback.onAdPreloaded(adUnitId, responseInfo());
                    synchronized (Preloader.this) {
                        fill(adUnitId, unit);
                    }
                }
            });
        }

        private static final class Unit<T> {
            final PreloadConfiguration configuration;
            final PreloadCallback callback;
            final ArrayDeque<T> ads = new ArrayDeque<>();
            boolean filling = false;

            Unit(PreloadConfiguration configuration, PreloadCallback callback) {
                this.configuration = configuration;
                this.callback = callback;
            }
        }
    }
}
