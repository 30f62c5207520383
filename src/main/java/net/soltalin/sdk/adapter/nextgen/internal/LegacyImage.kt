/*
 * Holds a drawable, uri and scale fixed at construction and returns them unchanged from the legacy
 * NativeAd.Image getters; drawable and uri may be null.
 */
package net.soltalin.sdk.adapter.nextgen.internal

import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.android.gms.ads.formats.NativeAd

/**
 * A NextGen image asset in the legacy NativeAd.Image type that UnifiedNativeAdMapper takes.
 */
internal class LegacyImage(
    private val drawable: Drawable?,
    private val uri: Uri?,
    private val scale: Double
) : NativeAd.Image() {

    override fun getDrawable(): Drawable? = drawable

    override fun getUri(): Uri? = uri

    override fun getScale(): Double = scale
}
