// Stand-in for the LormeTix ad SDK interface com.lormetix.adn.managers.OnStartListener: the result of SDK init.
package com.lormetix.adn.managers;

import com.lormetix.adn.ads.LormeTixAdError;

public interface OnStartListener {
    void onStartComplete();
    void onStartFailed(LormeTixAdError error);
}
