/*
 * Defines the callback plumbing shared by login, purchase, ad and saved-game calls. Three
 * single-method interfaces each take their arguments as one Object[] array. Closure wrappers turn
 * typed arguments into that array: every typed performClosure overload funnels into
 * performClosureWithArgList, so the wrapped handler reads arguments by position in declaration
 * order. The parameter classes hold public closure fields for callers to fill in. AdCycleListener
 * adapts the SGAdCycle interface to these optional closure fields.
 */
package com.welrevio.core;

import com.welrevio.core.classs.GoogleCloud;
import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.Login;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdCycle;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.tools.SGPromise;

import java.lang.reflect.Type;

public class WELREVIO {

    /**
     * Receives the packed arguments positionally and returns nothing; the array length equals the
     * arity of the performClosure overload that was called.
     */
    public interface Listener {
        void onListener(Object[] param);
    }

    public interface Handle<R> {
        R onHandle(Object[] param);
    }

    public interface PromiseHandle<R> {
        SGPromise<R> onPromiseHandle(Object[] param);
    }

    public static class SGArguments {
        /**
         * Starts as an empty array rather than null, and none of the closure classes here write to
         * it.
         */
        public Type[] argumentTypes = new Type[]{};
    }

    public static class SGClosure extends SGArguments {
        /**
         * Assigned only in the constructor; if it is null, every performClosure call throws
         * NullPointerException.
         */
        private Listener listener;
        public SGClosure(Listener listener){
            this.listener = listener;
        }

        public void performClosure() {
            // The zero-argument call passes a fresh empty array, so the listener sees length 0,
            // never null.
            this.listener.onListener(new Object[]{});
        }
        public void performClosureWithArgList(Object[] args) {
            this.listener.onListener(args);
        }
    }
    public static class SGClosure1<T1> extends SGClosure {
        public SGClosure1(Listener listener){
            super(listener);
        }
        /**
         * For example, performClosure(err) on an SGClosure1<SGError> delivers param[0] == err with
         * param.length == 1. The inherited no-argument performClosure still compiles and sends an
         * empty array, so a listener that reads param[0] must be reached only through this
         * overload.
         */
        public void performClosure(T1 arg1) {
            this.performClosureWithArgList(new Object[]{arg1});
        }
    }

    public static class SGClosure2<T1, T2> extends SGClosure {
        public SGClosure2(Listener listener){
            super(listener);
        }
        /**
         * arg1 lands in param[0] and arg2 in param[1], matching the type-parameter order.
         */
        public void performClosure(T1 arg1, T2 arg2) {
            this.performClosureWithArgList(new Object[]{arg1, arg2});
        }
        
    }

    /**
     * Returns whatever the handle returns, with no conversion; R is only as reliable as the
     * handle's own cast of the Object[] contents.
     */
    public static class SGReturnClosure<R>  extends SGArguments {
        private Handle<R> handle;
        public SGReturnClosure(Handle<R> handle){
            this.handle = handle;
        }
        
        public R performClosure() {
            return this.performClosureWithArgList(new Object[]{});
        }
        public R performClosureWithArgList(Object[] args) {
            return this.handle.onHandle(args);
        }
    }

    public static class SGReturnClosure1<R, T1>  extends SGReturnClosure<R> {
        public SGReturnClosure1(Handle<R> handle){
            super(handle);
        }

        public R performClosure(T1 arg) {
            return this.performClosureWithArgList(new Object[]{arg});
        }
    }

    public static class SGReturnClosure2<R, T1, T2>  extends SGReturnClosure<R> {
        public SGReturnClosure2(Handle<R> handle){
            super(handle);
        }

        public R performClosure(T1 arg1, T2 arg2) {
            return this.performClosureWithArgList(new Object[]{arg1, arg2});
        }
    }

    /**
     * Hands back the SGPromise the handle builds; performClosure neither waits on it nor resolves
     * it.
     */
    public static class SGPromiseClosure<R> extends SGArguments {
        private PromiseHandle<R> handle;
        public SGPromiseClosure(PromiseHandle<R> handle){
            this.handle = handle;
        }

        public SGPromise<R> performClosure() {
            return this.performClosureWithArgList(new Object[]{});
        }
        public SGPromise<R> performClosureWithArgList(Object[] args) {
            return this.handle.onPromiseHandle(args);
        }
    }

    public static class SGPromiseClosure1<R, T1> extends SGPromiseClosure<R> {
        public SGPromiseClosure1(PromiseHandle<R> handle){
            super(handle);
        }

        public SGPromise<R> performClosure(T1 arg) {
            return this.performClosureWithArgList(new Object[]{arg});
        }
    }

    public static class SGPromiseClosure2<R, T1, T2> extends SGPromiseClosure<R> {
        public SGPromiseClosure2(PromiseHandle<R> handle){
            super(handle);
        }
        public SGPromise<R> performClosure(T1 arg1, T2 arg2) {
            return this.performClosureWithArgList(new Object[]{arg1, arg2});
        }

    }

    /**
     * success takes no arguments and fail receives one SGError. Both fields stay null until the
     * caller assigns them.
     */
    public static class SGCallBack {
        
        public SGClosure success;
        public SGClosure1<SGError> fail;
    }

    public static class SGCallBack1<T> {
        
        public SGClosure1<T> success;
        public SGClosure1<SGError> fail;
    }

    /**
     * Adds a channel string to a callback pair whose success closure delivers a Login.UserInfo.
     */
    public static class LoginParam extends SGCallBack1<Login.UserInfo>{

        public String channel;
    }

    public static class LogoutParam extends SGCallBack {
        
        public String channel;
    }

    public static class IAPUpdateParam {
        
        public String channel;
        /**
         * Receives the product array as param[0] and the string array as param[1].
         */
        public SGClosure2<IAP.Product[], String[]> onUpdateProductsSuccess;
        public SGClosure1<SGError> onUpdateProductsFail;
    }

    /**
     * The callbacks fall into three groups: order creation, order validation and payment. The
     * failure closures for validation and payment carry the related entity along with the SGError.
     */
    public static class IAPPayParam {
        public String extras;
        public IAP.IApCustom custom;

        public String channel;
        public String productId;
        public String token;

        public SGClosure1<IAP.OrderEntity> onCreateOrderSuccess;
        public SGClosure1<IAP.OrderFailEntity> onCreateOrderFail;

        public SGClosure1<IAP.OrderValidateEntity> onOrderValidateSuccess;
        public SGClosure2<IAP.OrderValidateEntity, SGError> onOrderValidateFail;

        
        public SGClosure1<IAP.OrderValidateEntity> onOrderPaySuccess;
        public SGClosure2<IAP.OrderEntity, SGError> onOrderPayFail;

    }

    /**
     * Starts from an existing array of validation entities plus a token, so it carries only the
     * validation and payment callbacks and has no order-creation pair.
     */
    public static class IAPVerifyParam {
        
        public IAP.OrderValidateEntity[] entities;
        public String token;

        public SGClosure1<IAP.OrderValidateEntity> onOrderValidateSuccess;
        public SGClosure2<IAP.OrderValidateEntity, SGError> onOrderValidateFail;

        
        public SGClosure1<IAP.OrderValidateEntity> onOrderPaySuccess;
        public SGClosure2<IAP.OrderEntity, SGError> onOrderPayFail;
    }


    public static class AdData{
        public SGAdEnum.AdType adType;
        public String adLocation;
    }
    public static class PlayAdParam{
        public SGAdEnum.AdType adType;
        public String adLocation;
        public SGClosure1<AdData> onShow;
        public SGClosure1<AdData> onClick;
        public SGClosure1<AdData> onClose;
        public SGClosure1<AdData> onReward;
        /**
         * Receives the AdData first and the SGError second.
         */
        public SGClosure2<AdData, SGError> onError;

    }
    public static class PlayAdResult{
        /**
         * Takes no arguments, so its listener gets an empty array.
         */
        public SGClosure close;
    }

    /**
     * Each SGAdCycle method forwards its arguments unchanged to the field with the same name. A
     * caller therefore assigns only the events it needs.
     */
    public static class AdCycleListener implements SGAdCycle{
        
        public SGClosure1<Ad.BaseValue> on_adCycle_startLoad;//启动
        public SGClosure1<Ad.LoadValue> on_adCycle_loadSuccess;//加载成功
        public SGClosure2<Ad.LoadValue, SGError> on_adCycle_loadFailed;//加载失败

        public SGClosure1<Ad.RequestValue> on_adCycle_userRequest;//用户行为
        public SGClosure1<Ad.RevenueValue> on_adCycle_adPaid;//收益统计

        public SGClosure1<Ad.ShowValue> on_adCycle_showSuccess;//展示成功
        public SGClosure2<Ad.ShowValue, SGError> on_adCycle_showFailed;//展示失败

        public SGClosure1<Ad.ShowValue> on_adCycle_didSkip;//跳过
        public SGClosure1<Ad.CompleteValue> on_adCycle_didClosed;//关闭

        public SGClosure1<Ad.ShowValue> on_adCycle_didClicked;//点击

        @Override
        public void on_adCycle_startLoad(Ad.BaseValue baseValue) {
            // An unset field makes the event a silent no-op instead of throwing
            // NullPointerException. The same guard appears in every method below.
            if (this.on_adCycle_startLoad == null){return;}
            this.on_adCycle_startLoad.performClosure(baseValue);
            
        }

        @Override
        public void on_adCycle_loadSuccess(Ad.LoadValue loadValue) {
            if (this.on_adCycle_loadSuccess == null){return;}
            this.on_adCycle_loadSuccess.performClosure(loadValue);
        }

        @Override
        public void on_adCycle_loadFailed(Ad.LoadValue loadValue, SGError error) {
            if (this.on_adCycle_loadFailed == null){return;}
            // Two-argument events pass the value first and the error second, so the closure sees
            // them as param[0] and param[1].
            this.on_adCycle_loadFailed.performClosure(loadValue, error);
        }

        @Override
        public void on_adCycle_userRequest(Ad.RequestValue value) {
            if (this.on_adCycle_userRequest == null){return;}
            this.on_adCycle_userRequest.performClosure(value);
        }

        @Override
        public void on_adCycle_adPaid(Ad.RevenueValue revenueValue) {
            if (this.on_adCycle_adPaid == null){return;}
            this.on_adCycle_adPaid.performClosure(revenueValue);
        }

        @Override
        public void on_adCycle_showSuccess(Ad.ShowValue value) {
            if (this.on_adCycle_showSuccess == null){return;}
            this.on_adCycle_showSuccess.performClosure(value);
        }

        @Override
        public void on_adCycle_showFailed(Ad.ShowValue value, SGError error) {
            if (this.on_adCycle_showFailed == null){return;}
            this.on_adCycle_showFailed.performClosure(value, error);
        }

        @Override
        public void on_adCycle_didSkip(Ad.ShowValue completionValue) {
            // A skip is reported with a ShowValue, while a close uses CompleteValue, so the two
            // fields are not interchangeable.
            if (this.on_adCycle_didSkip == null){return;}
            this.on_adCycle_didSkip.performClosure(completionValue);
        }

        @Override
        public void on_adCycle_didClosed(Ad.CompleteValue completionValue) {
            if (this.on_adCycle_didClosed == null){return;}
            this.on_adCycle_didClosed.performClosure(completionValue);
        }

        @Override
        public void on_adCycle_didClicked(Ad.ShowValue value) {
            if (this.on_adCycle_didClicked == null){return;}
            this.on_adCycle_didClicked.performClosure(value);
        }
    }

    public static class PlayGamesSavedGamesParam {
        /**
         * Unlike the other callbacks, this promise closure returns an SGPromise of Snapshot to
         * whoever invokes it. onLoad receives a Snapshot, onCancel receives no arguments and
         * onFail receives an SGError.
         */
        public SGPromiseClosure<GoogleCloud.Snapshot> onCreated;
        public SGClosure1<GoogleCloud.Snapshot> onLoad;
        public SGClosure onCancel;
        public SGClosure1<SGError> onFail;
    }
}
