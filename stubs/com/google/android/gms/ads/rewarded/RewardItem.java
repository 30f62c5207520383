// Stand-in for the Google Mobile Ads interface com.google.android.gms.ads.rewarded.RewardItem: a reward's amount
// and type.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
    String getType();
}
