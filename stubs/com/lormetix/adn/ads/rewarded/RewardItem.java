// Stand-in for the LormeTix ad SDK class com.lormetix.adn.ads.rewarded.RewardItem: the reward of a watched ad.
package com.lormetix.adn.ads.rewarded;

public class RewardItem {
}
