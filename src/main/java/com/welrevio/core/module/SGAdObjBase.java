/*
 * Drives one ad slot through loading and showing, and reports each stage to registered
 * SGAdObjCycle observers through one shared executor. The constructor settles the load type,
 * builds loadImp with a handle that starts loads, and asks the subclass to init. Only a successful
 * init starts loadImp working; a failure is kept and reported at the next show. Load stages are
 * guarded by loadingKey, an in-flight token with a timeout, and show stages by cycleType, which
 * may only move forward or back to WaitShow. createSGAd returns an SGAd whose show waits on
 * loadImp's load promise before the subclass plays the ad.
 */
package com.welrevio.core.module;

import android.app.Activity;

import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAd;
import com.welrevio.core.executor.ad.SGAdData;
import com.welrevio.core.executor.ad.SGAdDelegate;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.executor.ad.SGAdLoadImp;
import com.welrevio.core.executor.ad.SGAdObjCycle;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTimer;
import com.welrevio.core.tools.SGTools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class SGAdObjBase {
    private static final String TAG = "SGAdObjBase";
    public final String arg;
    public final String adName;
    public final SGAdBase supAdBase;
    public final SGAdEnum.LoadType loadType;
    public final SGAdLoadImp.Base loadImp;

    /**
     * Starts at Close so the first show request can move to WaitShow; changed by setCycleType, and
     * directly once in createSGAd.
     */
    private SGAdEnum.AdCycleType cycleType = SGAdEnum.AdCycleType.Close;
    /**
     * Timer id of the pending load timeout; non-null means a load is in flight, and clearing it
     * makes any later load result for that load be ignored.
     */
    private String loadingKey = null;
    /**
     * Set only when init fails; show then fails at once with this error.
     */
    private SGException initErr;

    private final SGBaseExecutor<SGAdObjCycle> cycleExecutor = new SGBaseExecutor<>();//ad流程的观察者
    private String adLocation;//展示位置
    private long startLoadTime = 0;//开始加载的时间

    protected SGAdObjBase(String adName, String arg, SGAdBase base, SGAdEnum.LoadType loadType) {
        this.arg = arg;
        this.adName = adName;
        this.supAdBase = base;
        // The requested type wins only if the subclass supports it; otherwise the first element of
        // the HashSet iteration is used, e.g. requesting preload with support {ordinary} gives
        // ordinary. getSupportLoadTypes must return at least one type, or indexing [0] throws.
        Set<SGAdEnum.LoadType> supportSet = new HashSet<>(Arrays.asList(getSupportLoadTypes()));
        if (supportSet.contains(SGAdEnum.LoadType.preload) && loadType == SGAdEnum.LoadType.preload) {
            this.loadType = SGAdEnum.LoadType.preload;
        } else if (supportSet.contains(SGAdEnum.LoadType.ordinary) && loadType == SGAdEnum.LoadType.ordinary) {
            this.loadType = SGAdEnum.LoadType.ordinary;
        } else {
            this.loadType = (SGAdEnum.LoadType)supportSet.toArray()[0];
        }

        this.loadImp = SGAdLoadImp.getLoadBase(this.loadType, new SGAdLoadImp.Handle() {
            @Override
            public void loadAd() {
                // Skips a call made while a load is pending so the subclass loadAd is not started
                // twice; cycle_startLoad runs first so that a success reported synchronously by
                // loadAd still finds loadingKey set.
                if(loadingKey != null) return;
                cycle_startLoad();
                SGAdObjBase.this.loadAd();
            }
            @Override
            public void registerCycle(SGAdObjCycle cycle) {
                cycleExecutor.register(cycle);
            }
            @Override
            public void removeCycle(SGAdObjCycle cycle) {
                cycleExecutor.unRegister(cycle);
            }
        });

        this.initAd(new SGModuleBase.Listener() {
            @Override
            public void onInitSuccess() {
                // loadImp starts working only after init succeeds.
                SGPromise.resolve(true).whenSuccess(r -> loadImp.startWork());
            }

            @Override
            public void onInitFail(SGException initErr) {
                // No load is started in this case; createSGAd's show checks this field before
                // anything else.
                SGAdObjBase.this.initErr = initErr;
            }
        });
    }

    //region 生命周期

    private void cycle_startLoad(){
        if(this.loadingKey != null) return;
        // 60 * 1000 ms is 60 seconds; if no result arrives by then the load is reported as failed
        // with a timeout error, which also clears loadingKey so a later load can start.
        this.loadingKey = SGTimer.setTimeout(() -> this.cycle_loadFailed(new SGError("loading timeout")), 60 * 1000);
        SGLog.info(TAG, this.adName+".cycle_startLoad"+".arg:"+arg);
        // Kept as the base for loadTime in both result methods.
        startLoadTime = SGTools.getCurrentTimeMillis();
        Ad.BaseValue value = new Ad.BaseValue();
        value.arg = arg;
        value.adName = adName;
        value.adType = getAdType();
        value.channel = supAdBase.moduleName();
        cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_startLoad(value));
    }

    protected void cycle_loadSuccess(){
        // Ignored when no load is pending, e.g. a success arriving after the 60-second timeout
        // already reported failure.
        if(this.loadingKey == null) return;
        SGTimer.clearTimer(this.loadingKey);
        this.loadingKey = null;
        SGLog.info(TAG, this.adName+".cycle_loadSuccess"+".arg:"+arg);
        Ad.LoadValue value = new Ad.LoadValue();
        value.arg = arg;
        value.adName = adName;
        value.adType = getAdType();
        value.channel = supAdBase.moduleName();
        // Elapsed load time in ms, e.g. started at 1000 and succeeded at 4500 gives 3500.
        value.loadTime = SGTools.getCurrentTimeMillis() - startLoadTime;
        cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_loadSuccess(value));
    }

    protected void cycle_loadFailed(SGError error){
        if(this.loadingKey == null) return;
        SGTimer.clearTimer(this.loadingKey);
        this.loadingKey = null;
        SGLog.info(TAG, this.adName+".cycle_loadFailed"+".arg:"+arg+" err:"+error.errMsg);
        Ad.LoadValue value = new Ad.LoadValue();
        value.arg = arg;
        value.adName = adName;
        value.adType = getAdType();
        value.channel = supAdBase.moduleName();
        value.loadTime = SGTools.getCurrentTimeMillis() - startLoadTime;
        cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_loadFailed(value, error));
    }

    protected void cycle_showSuccess(Ad.ShowParam param){
        // Reports only when the state advances; a repeated showSuccess finds Showed already set
        // and is only logged as a warning.
        if(setCycleType(SGAdEnum.AdCycleType.Showed)) {
            SGLog.info(TAG, this.adName+".cycle_showSuccess"+".arg:"+arg);
            Ad.ShowValue value = new Ad.ShowValue();
            value.arg = arg;
            value.adName = adName;
            value.adType = getAdType();
            value.channel = supAdBase.moduleName();
            // A missing ad source is reported as "unknown"; close and paid events use the same
            // default.
            value.adSource = SGTools.isEmpty(param.adSource) ? "unknown" : param.adSource;
            value.adLocation = adLocation;
            cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_showSuccess(value));
        }else{
            SGLog.warn(TAG, this.adName+".cycle_showSuccess"+".arg:"+arg+" "+":cycleType:"+cycleType);
        }
    }

    protected void cycle_showFailed(SGError error){
        if(setCycleType(SGAdEnum.AdCycleType.Fail)) {
            SGLog.info(TAG, this.adName+".cycle_showFailed"+".arg:"+arg+" err:"+error.errMsg);
            // Unlike showSuccess and didClosed, this ShowValue leaves adSource unset.
            Ad.ShowValue value = new Ad.ShowValue();
            value.arg = arg;
            value.adName = adName;
            value.adType = getAdType();
            value.channel = supAdBase.moduleName();
            value.adLocation = adLocation;
            cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_showFailed(value, error));
        }else{
            SGLog.warn(TAG, this.adName+".cycle_showFailed"+".arg:"+arg+" :cycleType:"+cycleType);
        }
    }

    protected void cycle_didClicked(){
        if(setCycleType(SGAdEnum.AdCycleType.Click)){
            SGLog.info(TAG, this.adName+".cycle_didClicked"+".arg:"+arg);
            Ad.ShowValue value = new Ad.ShowValue();
            value.arg = arg;
            value.adName = adName;
            value.adType = getAdType();
            value.channel = supAdBase.moduleName();
            value.adLocation = adLocation;
            cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didClicked(value));
        }else{
            SGLog.warn(TAG, this.adName+".cycle_didClicked"+".arg:"+arg+" cycleType:"+cycleType);
        }
    }

    protected void cycle_didSkip(){
        if(setCycleType(SGAdEnum.AdCycleType.Skip)) {
            SGLog.info(TAG, this.adName+".cycle_didSkip"+".arg:"+arg);
            Ad.ShowValue value = new Ad.ShowValue();
            value.arg = arg;
            value.adName = adName;
            value.adType = getAdType();
            value.channel = supAdBase.moduleName();
            value.adLocation = adLocation;
            cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didSkip(value));
        }else{
            SGLog.warn(TAG, this.adName+".cycle_didSkip"+".arg:"+arg+" cycleType:"+cycleType);
        }
    }

    protected void cycle_didClosed(Ad.CloseParam param){
        // After a close is accepted, the state can move again only when a new show sets WaitShow.
        if(setCycleType(SGAdEnum.AdCycleType.Close)) {
            SGLog.info(TAG, this.adName+".cycle_didClosed"+".arg:"+arg);
            Ad.CompleteValue value = new Ad.CompleteValue();
            value.arg = arg;
            value.adName = adName;
            value.adType = getAdType();
            value.channel = supAdBase.moduleName();
            value.adLocation = adLocation;
            value.adSource = SGTools.isEmpty(param.adSource) ? "unknown" : param.adSource;
            cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_didClosed(value));
        }else{
            SGLog.warn(TAG, this.adName+".cycle_didClosed"+".arg:"+arg+" cycleType:"+cycleType);
        }
    }

    protected void cycle_AdPaid(Ad.AdPaidParam param) {
        // Not gated by cycleType, so every paid callback is forwarded, repeats included.
        SGLog.info(TAG, this.adName+".cycle_AdPaid"+".arg:"+arg);
        Ad.RevenueValue value = new Ad.RevenueValue();
        value.arg = arg;
        value.adName = adName;
        value.adType = getAdType();
        value.channel = supAdBase.moduleName();
        value.adLocation = adLocation;

        value.adSource = SGTools.isEmpty(param.adSource) ? "unknown" : param.adSource;
        // Currency falls back to "USD" when none is given; price and content are passed through as
        // received.
        value.currency = SGTools.isEmpty(param.currency) ? "USD" : param.currency;

        value.price = param.price;
        value.content = param.content;
        cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_adPaid(value));
    }

    //endregion

    //设置状态:只能向更高的状态推进,或从Close/Fail回到WaitShow
    private boolean setCycleType(SGAdEnum.AdCycleType type){
        // A strictly greater value is required, so setting the current state again returns false
        // and the caller drops the duplicate event.
        if(type.getValue() > this.cycleType.getValue()) {
            this.cycleType = type;
            return true;
        }else if((this.cycleType == SGAdEnum.AdCycleType.Close || this.cycleType == SGAdEnum.AdCycleType.Fail) && type == SGAdEnum.AdCycleType.WaitShow){
            this.cycleType = type;
            return true;
        }
        return false;
    }

    //展示广告
    private void showAd(SGAdDelegate delegate, Activity activity, SGAdData data){
        //记录位置
        this.adLocation = data.adLocation;

        //关闭或展示失败时自行反注册
        SGAdObjBase self = this;
        // One observer per show maps stage events onto this delegate and removes itself on close
        // or show failure, so later shows do not notify this delegate again.
        this.cycleExecutor.register(new SGAdObjCycle() {
            @Override
            public void on_adCycle_didClicked(Ad.ShowValue ele) {
                delegate.setClicked(true);
            }
            @Override
            public void on_adCycle_didClosed(Ad.CompleteValue ele) {
                delegate.setClosed(true);
                self.cycleExecutor.unRegister(this);
            }
            @Override
            public void on_adCycle_didSkip(Ad.ShowValue ele) {
                delegate.setSkipped(true);
            }
            @Override
            public void on_adCycle_showFailed(Ad.ShowValue ele, SGError err) {
                delegate.setFail(true, err);
                self.cycleExecutor.unRegister(this);
            }
            @Override
            public void on_adCycle_showSuccess(Ad.ShowValue ele) {
                delegate.setShowed(true, getAdType());
            }
        });
        // The subclass plays only after the observer is registered, so events it raises
        // synchronously still reach the delegate.
        this.playAd(activity, data);
    }

    //region 子类必须实现的接口

    //初始化广告,结果通过listener回调
    protected abstract void initAd(SGModuleBase.Listener listener);

    //支持的加载类型
    protected abstract SGAdEnum.LoadType[] getSupportLoadTypes();

    //加载广告,成功调用cycle_loadSuccess(),失败调用cycle_loadFailed(error)
    protected abstract void loadAd();

    //播放广告,成功调用cycle_showSuccess(),失败调用cycle_showFailed(error)
    protected abstract void playAd(Activity activity, SGAdData data);

    //关闭广告
    protected abstract void closeAd();

    //广告的类型
    public abstract SGAdEnum.AdType getAdType();

    //endregion

    //注册监听
    public final void registerAdCycle(SGAdObjCycle cycle){
        // Uses the same executor as loadImp's handle and showAd, so observers added here receive
        // every stage event.
        this.cycleExecutor.register(cycle);
    }

    //反注册
    public final void removeAdCycle(SGAdObjCycle cycle){
        this.cycleExecutor.unRegister(cycle);
    }

    //广告是否准备好了
    public final boolean isReady(){
        // Readiness comes only from loadImp, not from cycleType or initErr.
        return this.loadImp.isReady();
    }

    //生成真正的广告对象
    public final SGAd createSGAd(){
        SGAdDelegate dele = new SGAdDelegate(new SGAdDelegate.Handle() {
            @Override
            public boolean isReady(SGAdDelegate dele) {
                return loadImp.isReady();
            }

            @Override
            public void show(SGAdDelegate dele, Activity currentActivity, SGAdData adData) {
                // An init failure ends every show at once, before the state is touched.
                if(initErr != null){
                    dele.setFail(true, initErr.getError());
                    return;
                }

                // Refuses the show when the state cannot move to WaitShow, e.g. a second show
                // while the first still waits in WaitShow, so overlapping shows do not both reach
                // playAd.
                if(!setCycleType(SGAdEnum.AdCycleType.WaitShow)){
                    dele.setFail(true, new SGError("广告正在播放中..."));
                    return;
                }

                Ad.RequestValue value = new Ad.RequestValue();
                value.arg = arg;
                value.adType = getAdType();
                value.channel = supAdBase.moduleName();
                value.adLocation = adData.adLocation;
                //判断是否已经加载过了
                value.isLoaded = SGAdObjBase.this.isReady();
                cycleExecutor.executeConcurrencyAll(cycle -> cycle.on_adCycle_userRequest(value));

                // The ad is played only after loadImp's load promise resolves; a rejection marks
                // the state Fail and fails the delegate with the promise's error.
                loadImp.loadPromise()
                        .then(v -> {
                            // Assigned directly rather than through setCycleType, so the state is
                            // WaitShow when playAd starts even if another event moved it during
                            // the wait.
                            cycleType = SGAdEnum.AdCycleType.WaitShow;
                            showAd(dele, currentActivity, adData);
                            return null;
                        })
                        .catchError(e -> {
                            setCycleType(SGAdEnum.AdCycleType.Fail);
                            dele.setFail(true, e.getError());
                        });
            }

            @Override
            public void close(SGAdDelegate dele) {
                // Only asks the subclass to close; a didClosed event must still come from the
                // subclass through cycle_didClosed.
                closeAd();
            }
        });
        return new SGAd(dele);
    }
}
