/*
 * Exposes one static, non-final game identifier that any class may read or reassign.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    public static String gameId = "YOUR_GAME_ID";//游戏id
}
