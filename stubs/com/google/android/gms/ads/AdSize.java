// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdSize: a banner's width and height in dp.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override
    public String toString() { return width + "x" + height; }
}
