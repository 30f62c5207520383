/*
 * Tracks the state of one ad play and relays its events to registered Cycle listeners. show resets
 * the play flags, marks the delegate as showing and hands control to the Handle. The Handle then
 * reports progress back through setShowed, setClicked, setSkipped, setClosed and setFail.
 * Delegates can be chained: events raised on a delegate are forwarded outward through lastDele. A
 * reward is granted only where no next delegate exists, according to rewardType, and setReward
 * then walks it outward the same way.
 */
package com.welrevio.core.executor.ad;

import android.app.Activity;

import com.welrevio.core.SGError;
import com.welrevio.core.executor.base.SGBaseExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

final public class SGAdDelegate {
    /**
     * The Handle is the ad implementation behind this delegate; show receives the delegate so it
     * can call the setters back as the play progresses.
     */
    public interface Handle {
        default void close(SGAdDelegate ad) {
            // override if need
        }

        boolean isReady(SGAdDelegate ad);

        void show(SGAdDelegate ad, Activity activity, SGAdData data);
    }

    private final SGBaseExecutor<SGAd.Cycle> cycleExecutor = new SGBaseExecutor<>();

    /**
     * The link to the outer delegate is held strongly, while the link to the next one is weak;
     * once the next delegate is collected, getNextDele returns null and this delegate counts as
     * the end of the chain.
     */
    private SGAdDelegate lastDele = null;
    private WeakReference<SGAdDelegate> nextDele = null;

    private SGAdEnum.RewardType rewardType = SGAdEnum.RewardType.show;

    private boolean isShowing = false;
    private boolean isShowed = false;
    private boolean isClicked = false;
    private boolean isSkipped = false;
    private boolean isClosed = false;
    private boolean isFail = false;
    private boolean isReward = false;

    private ArrayList<SGError> errStack = new ArrayList<>();

    private final Handle handle;

    private SGAdDelegate getNextDele() {
        if (nextDele == null)
            return null;
        return nextDele.get();
    }

    /**
     * Called on every new show. It drops the link to the next delegate, so a chain is built again
     * for each play, and the errors of the last play.
     */
    private void resetPlayStatus() {
        isShowed = false;
        isClicked = false;
        isSkipped = false;
        isClosed = false;
        isFail = false;
        isReward = false;
        errStack.clear();

        // each set next none, because Cycle only handle current state, and auto send status to last
        this.connectNextDele(null);
    }

    /**
     * Acts only once per play, and each outer delegate's setReward(true) sends its own onReward
     * message, so the message is not forwarded here.
     */
    private void setReward(boolean reward) {
        if (!isReward && reward) {
            this.isReward = true;
            cycleExecutor.executeConcurrencyAll(g -> g.onReward());

            sendMessage("onReward:", false);
            if (lastDele != null) {
                lastDele.setReward(true);
            }
        }
    }

    public SGAdDelegate(Handle handle) {
        this.handle = handle;
    }

    /**
     * Does nothing unless a play is in progress; an exception from the handle is swallowed so the
     * close still cascades to the next delegate.
     */
    public void close() {
        if (isShowing && handle != null) {
            try {
                handle.close(this);
            } catch (Exception e) {
            }

            SGAdDelegate next = this.getNextDele();
            if (next != null) {
                next.close();
            }
        }
    }

    /**
     * The old next delegate is unlinked first so it stops forwarding events here. For example,
     * A.connectNextDele(B) then A.connectNextDele(C) leaves B.lastDele null and C.lastDele equal
     * to A; passing null only unlinks.
     */
    public void connectNextDele(SGAdDelegate nextDele) {
        SGAdDelegate next = this.getNextDele();
        if (next != null) {
            next.lastDele = null;
            this.nextDele = null;
        }

        if (nextDele == null) return;

        this.nextDele = new WeakReference<>(nextDele);
        nextDele.lastDele = this;
    }

    public SGAdEnum.RewardType getRewardType() {
        return rewardType;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isFail() {
        return isFail;
    }

    /**
     * Returns false for the whole play, whatever the handle reports.
     */
    public boolean isReady() {
        return !isShowing && handle.isReady(this);
    }

    public boolean isReward() {
        return isReward;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    public void registerCycle(SGAd.Cycle cycle) {
        cycleExecutor.register(cycle);
    }

    public void removeCycle(SGAd.Cycle cycle) {
        cycleExecutor.unRegister(cycle);
    }

    public void sendMessage(String message) {
        sendMessage(message, true);
    }

    /**
     * With next true the message climbs every lastDele link, so all outer listeners receive it;
     * the setters pass false because they recurse themselves and each level sends its own message.
     */
    public void sendMessage(String message, boolean next) {
        cycleExecutor.executeConcurrencyAll(g -> g.onMessage(message));
        if (next && lastDele != null)
            lastDele.sendMessage(message, next);
    }

    public void setClicked(boolean isClicked) {
        // Only a false-to-true change acts, so repeats and false are ignored; flags are cleared
        // only by show.
        if (!this.isClicked && isClicked) {
            this.isClicked = true;
            cycleExecutor.executeConcurrencyAll(SGAd.Cycle::onClick);

            sendMessage("onClick:", false);
            if (lastDele != null)
                lastDele.setClicked(true);

            // With click rewards, only the innermost delegate grants the reward, and setReward
            // carries it outward.
            if (getNextDele() == null && rewardType == SGAdEnum.RewardType.click) {
                setReward(true);
            }
        }
    }

    public void setClosed(boolean isClosed) {
        if (!this.isClosed && isClosed) {
            this.isClosed = true;
            // isShowing is cleared before the reward and the listeners, so onClose handlers
            // already see the play as finished.
            this.isShowing = false;
            // A skip must be reported before the close to block a closeNotSkip reward.
            if (getNextDele() == null && rewardType == SGAdEnum.RewardType.closeNotSkip && !isSkipped) {
                setReward(true);
            }

            cycleExecutor.executeConcurrencyAll(SGAd.Cycle::onClose);

            sendMessage("onClose:", false);
            if (lastDele != null)
                lastDele.setClosed(true);
        }
    }

    public void setFail(boolean isFail, SGError error) {
        // A failure is not marked on outer delegates; they only get the addError message through
        // sendMessage with next true.
        if (!this.isFail && isFail) {
            this.isFail = true;
            this.isShowing = false;
            errStack.add(error);
            cycleExecutor.executeConcurrencyAll(g -> g.onError(errStack.toArray(new SGError[0])));

            sendMessage("addError:" + error.toString(), true);
        }
    }

    /**
     * Unlike the single-error form, this sends no message to any delegate.
     */
    public void setFail(boolean isFail, SGError[] errors) {
        if (!this.isFail && isFail) {
            this.isFail = true;
            this.isShowing = false;
            this.errStack.addAll(Arrays.asList(errors));
            cycleExecutor.executeConcurrencyAll(g -> g.onError(errStack.toArray(new SGError[0])));
        }
    }

    public void setShowed(boolean isShowed, SGAdEnum.AdType adType) {
        if (!this.isShowed && isShowed) {
            this.isShowed = true;
            cycleExecutor.executeConcurrencyAll(g -> g.onShow(adType));

            sendMessage("onShow:" + adType.toString(), false);
            if (lastDele != null)
                lastDele.setShowed(true, adType);

            if (getNextDele() == null && rewardType == SGAdEnum.RewardType.show) {
                setReward(true);
            }
        }
    }

    /**
     * No Cycle callback exists for a skip; listeners see it only as an onSkiped message.
     */
    public void setSkipped(boolean isSkipped) {
        if (!this.isSkipped && isSkipped) {
            this.isSkipped = true;
            sendMessage("onSkiped:", false);
            if (lastDele != null)
                lastDele.setSkipped(true);
        }
    }

    public void show(Activity activity, SGAdEnum.RewardType rewardType, SGAdData adData) {
        if (!this.isShowing && handle != null) {
            // The reset also unlinks the next delegate, so any chain has to be connected again
            // during this play.
            this.resetPlayStatus();

            this.isShowing = true;
            this.rewardType = rewardType;

            try {
                // An exception thrown by the handle becomes a failure carrying its message, which
                // also clears isShowing.
                handle.show(this, activity, adData);
            } catch (Exception e) {
                setFail(true, new SGError(e.getMessage()));
            }
        }
    }
}
