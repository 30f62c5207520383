// Stand-in for the LormeTix ad SDK type com.lormetix.adn.ads.LormeTixAd: the ad handed to listener callbacks.
package com.lormetix.adn.ads;

public interface LormeTixAd {
}
