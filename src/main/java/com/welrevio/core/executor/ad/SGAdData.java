/*
 * Carries the display location a caller passes with each show request.
 */
package com.welrevio.core.executor.ad;

public class SGAdData {
    public String adLocation;//展示位置
}
