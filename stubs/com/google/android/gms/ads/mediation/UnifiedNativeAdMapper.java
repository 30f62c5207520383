// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.mediation.UnifiedNativeAdMapper: the assets of
// a native ad as the adapter hands it to mediation, and the host's view it is bound to.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.Map;

/**
 * Holds only text, rating and image assets; the SDK's mapper also carries media content, ad
 * choices content, extras and click and impression override flags.
 */
public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private Double starRating;
    private String store;
    private String advertiser;
    private String price;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;

    public String getHeadline() { return headline; }
    public void setHeadline(String headline) { this.headline = headline; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getCallToAction() { return callToAction; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public Double getStarRating() { return starRating; }
    public void setStarRating(Double starRating) { this.starRating = starRating; }
    public String getStore() { return store; }
    public void setStore(String store) { this.store = store; }
    public String getAdvertiser() { return advertiser; }
    public void setAdvertiser(String advertiser) { this.advertiser = advertiser; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public NativeAd.Image getIcon() { return icon; }
    public void setIcon(NativeAd.Image icon) { this.icon = icon; }
    public List<NativeAd.Image> getImages() { return images; }
    public void setImages(List<NativeAd.Image> images) { this.images = images; }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonclickableAssetViews) {
    }

    public void untrackView(View view) {
    }
}
