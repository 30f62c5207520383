/*
 * Groups the ad enums: ad type, reward timing, load strategy, and the play states whose numeric
 * values set their order.
 */
package com.welrevio.core.executor.ad;

public class SGAdEnum {

    //广告类型
    public enum AdType {
        Video,
        Inter,
        Banner,
    }

    //奖励发放的时机
    public enum RewardType {
        show,
        click,
        closeNotSkip,
    }

    //加载方式:预加载,或播放时才加载
    public enum LoadType {
        preload,
        ordinary,
    }

    /**
     * Play states of one ad object. A state can only move to a higher value, except that Close and
     * Fail may go back to WaitShow for the next play.
     */
    public enum AdCycleType {
        WaitShow(0),
        Showed(1),
        Click(2),
        Skip(3),
        Fail(4),
        Close(5);

        /**
         * The number behind the order rule above. For example, Click (2) may follow Showed (1),
         * but Showed may not follow Skip (3).
         */
        private final int value;

        AdCycleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
