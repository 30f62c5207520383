// Stand-in for the Adjust Android SDK's AdjustAdRevenue (adjust-android is not served).
package com.adjust.sdk;

public class AdjustAdRevenue {
    public AdjustAdRevenue(String source) {
    }

    public void setRevenue(Double revenue, String currency) {
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
    }
}
