// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the status handed over when initialisation is done.
package com.google.android.libraries.ads.mobile.sdk.initialization;

public class InitializationStatus {
}
