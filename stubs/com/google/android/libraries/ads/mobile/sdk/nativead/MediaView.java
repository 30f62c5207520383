// Stands in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk, not served by Maven): the view of a native ad's media.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Empty here; the SDK's MediaView shows the ad's image or video.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
