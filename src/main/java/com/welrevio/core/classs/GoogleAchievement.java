/*
 * Defines the states an achievement can have: unlocked, revealed or hidden.
 */
package com.welrevio.core.classs;

/**
 * 成就
 */
public class GoogleAchievement {

    /** 状态 */
    public enum State {

        Unlocked,
        Revealed,
        Hidden
    }
}
