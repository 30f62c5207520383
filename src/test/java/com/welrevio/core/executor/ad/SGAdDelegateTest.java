/*
 * Tests SGAdDelegate's show cycle: a Handle does the actual showing, the delegate tracks whether a
 * play is in progress, and setters such as setShowed, setClicked, setSkipped, setClosed and
 * setFail drive callbacks to a registered SGAd.Cycle. Callbacks reach the cycle only after the
 * main looper is idled, so every test idles before reading events. Which event pays the reward
 * depends on the RewardType passed to show.
 */
package com.welrevio.core.executor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welrevio.core.SGError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SGAdDelegateTest {
    /**
     * Shared by every delegate built here, so a test that makes several delegates sees one
     * combined event list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counts Handle.show calls, which is how a test tells a real show from an ignored one.
     */
    private int shows = 0;

    private SGAdDelegate delegate(boolean recorded) {
        SGAdDelegate dele = new SGAdDelegate(new SGAdDelegate.Handle() {
            @Override
            public boolean isReady(SGAdDelegate ad) {
                // Always ready, so any readiness change seen through the delegate comes from its
                // own busy state.
                return true;
            }

            @Override
            public void show(SGAdDelegate ad, Activity activity, SGAdData data) {
                shows++;
            }
        });
        // Passing false leaves the delegate with no cycle; the chain test uses that for the
        // delegate whose events should surface only through the other one.
        if (recorded) {
            dele.registerCycle(new SGAd.Cycle() {
                @Override
                public void onShow(SGAdEnum.AdType type) {
                    events.add("show");
                }

                @Override
                public void onReward() {
                    events.add("reward");
                }

                @Override
                public void onClose() {
                    events.add("close");
                }

                @Override
                public void onError(SGError[] errors) {
                    for (SGError error : errors) {
                        events.add("error " + error.errMsg);
                    }
                }
            });
        }
        return dele;
    }

    /**
     * Runs one fresh recorded delegate through a reward type and the given state changes, then
     * idles and returns the shared event list, which it clears first.
     */
    private List<String> play(SGAdEnum.RewardType rewardType, Consumer<SGAdDelegate> adEvents) {
        events.clear();
        SGAdDelegate dele = delegate(true);
        dele.show(null, rewardType, new SGAdData());
        adEvents.accept(dele);
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void aShowingDelegateIgnoresASecondShowAndKeepsTheFirstFailuresErrors() {
        SGAdDelegate dele = delegate(true);
        dele.show(null, SGAdEnum.RewardType.show, new SGAdData());
        dele.show(null, SGAdEnum.RewardType.show, new SGAdData());
        // The second show is dropped while the first is in progress, and isReady turns false even
        // though the Handle reports ready.
        assertEquals(1, shows);
        assertFalse(dele.isReady());

        dele.setFail(true, new SGError[]{new SGError("a"), new SGError("b")});
        // Errors from the first failure report win: this later setFail adds nothing, and the
        // failure frees the delegate for another show.
        dele.setFail(true, new SGError("c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dele.isReady());
        assertEquals(List.of("error a", "error b"), events);
    }

    @Test
    public void aLaterPlaysFailureReportsOnlyItsOwnError() {
        SGAdDelegate dele = delegate(true);
        dele.show(null, SGAdEnum.RewardType.show, new SGAdData());
        dele.setFail(true, new SGError("first"));
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        // A new show starts a fresh play, so only the errors of this play's failure are reported.
        dele.show(null, SGAdEnum.RewardType.show, new SGAdData());
        dele.setFail(true, new SGError("second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error second"), events);
    }

    @Test
    public void theRewardFollowsTheRewardType() {
        // show pays as soon as the ad is shown; click pays on the click with no onShow because no
        // show was reported; closeNotSkip pays at close, and a skip before the close withholds the
        // reward while still reporting the close.
        assertEquals(List.of("show", "reward"), play(SGAdEnum.RewardType.show, d -> d.setShowed(true, SGAdEnum.AdType.Inter)));
        assertEquals(List.of("reward"), play(SGAdEnum.RewardType.click, d -> d.setClicked(true)));
        assertEquals(List.of("reward", "close"), play(SGAdEnum.RewardType.closeNotSkip, d -> d.setClosed(true)));
        assertEquals(List.of("close"), play(SGAdEnum.RewardType.closeNotSkip, d -> {
            d.setSkipped(true);
            d.setClosed(true);
        }));
    }

    @Test
    public void onlyTheLastDelegateOfAChainDecidesTheReward() {
        SGAdDelegate first = delegate(true);
        SGAdDelegate last = delegate(false);
        first.show(null, SGAdEnum.RewardType.show, new SGAdData());
        // connectLastDele ties first to last, so last's show, reward and close are reported
        // through first's cycle even though last has none of its own.
        new SGAd(last).connectLastDele(first, false);
        last.show(null, SGAdEnum.RewardType.closeNotSkip, new SGAdData());

        last.setShowed(true, SGAdEnum.AdType.Video);
        last.setClosed(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show", "reward", "close"), events);
    }
}
