/*
 * Coordinates in-app purchases: choosing a pay handle, creating an order on the server, running
 * the payment, and validating the receipt, with each outcome reported to a per-call listener and
 * to every registered listener. startPay runs createOrderProcess, which chains into
 * orderPayProcess and then validOrderProcess. Each step returns an SGPromise, and the next step
 * starts from that promise's result. Receipts that are paid but not yet validated are kept in
 * watingValidateEntitys and saved to storage after each change. checkVerifingOrders later merges
 * that list with the server's pending orders and retries them through VerifyItem. A debugger block
 * drives the same entry points for manual testing.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.activity.SGPayActivity;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.classs.IAP;
import com.welrevio.core.classs.Triple;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGHttp;
import com.welrevio.core.tools.SGHttpRequest;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton executor whose own registry holds the pay handles, keyed by moduleName(). It also owns
 * two more registries, one for listeners and one for pre-pay hooks.
 */
public class SGPayExecutor
        extends SGBaseExecutor<SGPayExecutor.Handle>
        implements SGDebuggerExecutor.Handle {

    /**
     * Created when the class loads, so the constructor's storage read and debugger registration
     * happen on first use of any static method.
     */
    private static final SGPayExecutor instance = new SGPayExecutor();
    private static final String TAG = "SGPayExecutor";
    /**
     * Pay handles are looked up by moduleName(), both when the user picks a channel and when a
     * stored order names its payChannel or channel.
     */
    static public void registerHandle(Handle handle){
        instance.register(handle);
    }
    static public void removeHandle(Handle handle){
        instance.unRegister(handle);
    }

    /**
     * Restoring products is not offered: this returns false, and restoreNonConsumeProducts below
     * always rejects.
     */
    static public boolean isSupportRestoreProducts(){
        return false;
    }

    /**
     * Callers should check isSupportRestoreProducts first. This promise rejects every time,
     * whatever the state.
     */
    static public SGPromise<IAP.Product[]> restoreNonConsumeProducts(){
        return SGPromise.reject(new SGException("is not support"));
    }

    /**
     * Entry point for a purchase. It shows a loading popup, runs the full create, pay and validate
     * chain, and hides the popup once that chain completes, whether it succeeded or failed.
     */
    static public void startPay(Activity activity, IAP.BuyRequest buyRequest, Listener listener){
        // The pipeline receives this dup, and createOrderProcess writes the configured channel
        // into it. The token, however, is still read from the caller's buyRequest.
        IAP.BuyRequest dup = buyRequest.mutableCopy();

        // Uses the chain name "IAP_Action", the same name used by checkVerifingOrders for its
        // validation runs.
        SGPromise.getChainPromise(
                "IAP_Action",
                ()-> {

                    // The popup is shown inside the chain body, so it appears only when the chain
                    // starts this body, not at the moment startPay is called.
                    SGKitPop.showLoading(activity, null);
                    return
                            instance
                                    .createOrderProcess(
                                            new IAP.PayParam(activity, buyRequest.token),
                                            dup,
                                            listener)
                                    .whenComplete((unused, error) ->
                                            SGKitPop.hideLoading(activity));
                }
        );
    }

    /**
     * Resumes unfinished orders. If entities are given, each one is validated directly. Otherwise
     * the server's pending list is merged with the locally stored waiting list, and every order is
     * retried according to its state.
     */
    public static void checkVerifingOrders(Activity activity, String token, IAP.OrderValidateEntity[] orderValidateEntities, Listener listener){
        IAP.PayParam payParam = new IAP.PayParam(activity, token);
        // Each given entity gets its own "IAP_Action" chain with a null handle, so
        // validOrderProcess finds the handle from the entity's payChannel, or from its channel
        // when payChannel is null.
        if (orderValidateEntities != null && orderValidateEntities.length > 0){
            for (IAP.OrderValidateEntity validateEntity : orderValidateEntities){
                SGPromise.getChainPromise(
                        "IAP_Action",
                        ()->{

                            return instance
                                    .validOrderProcess(payParam, null, validateEntity, listener);
                        });
            }
            // Returning here means the server pending list is not fetched when explicit entities
            // were passed. A null or empty array falls through to the server path.
            return;
        }

        // The outer name "IAP_VerifingOrders" is passed along with "IAP_Action" to
        // getHandleChainPromise. The work fetches the pending orders first and then verifies them.
        SGPromise.getHandleChainPromise(
                "IAP_VerifingOrders",
                "IAP_Action",
                        ()-> instance
                            .getPendingOrdersNetWork(token)
                            .thenPromise(pendingResOrders -> {
                                // A throwaway registry whose keys are order ids, because
                                // VerifyItem.moduleName() returns order_id. getItem can therefore
                                // detect duplicate orders.
                                SGBaseExecutor<VerifyItem> itemSGBaseExecutor =
                                        new SGBaseExecutor<>();

                                // locally stored orders still waiting for validation are retried as state 5
                                for (IAP.OrderValidateEntity orderValidateEntity : instance.watingValidateEntitys){
                                    // Skips a second local entry with the same orderId, so each
                                    // order is verified at most once per run.
                                    if (itemSGBaseExecutor.getItem(orderValidateEntity.orderId) != null){
                                        continue;
                                    }

                                    IAP.PendingResOrder pendingResOrder =
                                            new IAP.PendingResOrder();
                                    pendingResOrder.order_id = orderValidateEntity.orderId;
                                    pendingResOrder.channel = orderValidateEntity.payChannel;
                                    pendingResOrder.state = 5;
                                    pendingResOrder.product_id = orderValidateEntity.productId;
                                    pendingResOrder.platform_product = orderValidateEntity.platform_productId;
                                    pendingResOrder.transaction_id = orderValidateEntity.channelOrderId;
                                    pendingResOrder.extra = orderValidateEntity.extras;
                                    pendingResOrder.additional = orderValidateEntity.token;
                                    pendingResOrder.expired_at = orderValidateEntity.expire_at;

                                    VerifyItem verifyItem = new VerifyItem(pendingResOrder);
                                    itemSGBaseExecutor.register(verifyItem);
                                }
                                // The server may return no orders array. In that case only the
                                // local entries are verified.
                                if (pendingResOrders != null){
                                    for (IAP.PendingResOrder pendingResOrder : pendingResOrders){
                                        // Local entries were registered first. A server order with
                                        // the same order_id is skipped, so the local copy, with
                                        // its stored token and channelOrderId, is the one
                                        // verified.
                                        if (itemSGBaseExecutor.getItem(pendingResOrder.order_id) != null){
                                            continue;
                                        }
                                        VerifyItem verifyItem = new VerifyItem(pendingResOrder);
                                        itemSGBaseExecutor.register(verifyItem);
                                    }
                                }

                                // The configuration passes RegisterSequence and EndType.All. Each
                                // item's startVerify result is the promise for that item. Example:
                                // local order A plus server orders A and B gives two items, A from
                                // the local list and B from the server.
                                return itemSGBaseExecutor.executeAsync(
                                        new AsyncParam<VerifyItem, Void>(ExecuteType.RegisterSequence)
                                                .setEndType(EndType.All)
                                                .setHandle((verify, nil)->{
                                                    return verify.startVerify(payParam, listener);
                                                }));
                            }));
    }

    /**
     * Contract a payment channel implements. It must provide startPay, and it can override the
     * introduction shown in the picker, the product preparation, and how a started order's result
     * is checked.
     */
    static public interface Handle extends Priority {
        /**
         * The picker shows this pair. By default there is no icon, and the label is the module
         * name.
         */
        default Tuple<Drawable, String> getCustomIntroduce(){
            return new Tuple<>(null, moduleName());
        }

        /**
         * By default the configured product is wrapped in a ProductDetail as it is. A channel can
         * instead resolve store-specific details here before the order is created.
         */
        default SGPromise<IAP.ProductDetail> preparePay(IAP.PayParam payParam, IAP.ConfigItem configItem, IAP.Product product){
            return SGPromise.resolve(new IAP.ProductDetail(configItem, product));
        }

        /**
         * Runs the actual payment for an order that already exists on the server. A rejection with
         * code "10011" makes orderPayProcess fall back to verifyPayResult.
         */
        SGPromise<IAP.Receipt> startPay(IAP.PayParam payParam, IAP.ProductDetail detail, IAP.OrderEntity orderEntity);

        /**
         * Default result check: asks the server for the order instead of the channel. It is used
         * when no ProductDetail exists (resumed orders) and after a "10011" failure from startPay.
         */
        default SGPromise<IAP.Receipt> verifyPayResult(IAP.PayParam payParam, IAP.OrderEntity orderEntity){
            return SGPayExecutor.instance
                    .queryOrderNetWork(payParam.token, orderEntity.orderId)
                    .thenPromise(order -> {
                        if (order == null){
                            return SGPromise.reject(new SGException("query order fail"));
                        }
                        // Example: state 3 resolves a receipt built from the server fields
                        // additional and transaction_id. Any state of 3 or higher is accepted the
                        // same way.
                        if (order.state >= 3){
                            IAP.Receipt receipt = new IAP.Receipt();
                            receipt.token = order.additional;
                            receipt.channelOrderId = order.transaction_id;
                            return SGPromise.resolve(receipt);
                        }
                        // State 1 is rejected with code "10011" and any other state below 3 with
                        // "10012". validOrderProcess checks these codes if they reach it.
                        return SGPromise.reject(new SGException(order.state == 1 ? "10011" : "10012",
                                "order state == " + order.state));
                    });
        }
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs. The
     * same interface serves the per-call listener and the global ones.
     */
    static public interface Listener extends Priority {
        default void onCreateOrderFail(IAP.OrderFailEntity orderFailEntity){}
        default void onCreateOrderSuccess(IAP.OrderEntity orderEntity){}
        default void onOrderPayFail(IAP.OrderEntity orderEntity, SGError error){}
        default void onOrderPaySuccess(IAP.OrderValidateEntity orderValidateEntity){}
        default void onOrderValidateFail(IAP.OrderValidateEntity orderValidateEntity, SGError error){}
        default void onOrderValidateSuccess(IAP.OrderValidateEntity orderValidateEntity){}
    }
    /**
     * Global listeners. Each private on* method notifies the per-call listener first and then
     * every listener registered here.
     */
    private final SGBaseExecutor<Listener> listenerExecutor = new SGBaseExecutor<>();
    static public void registerListener(Listener listener){
        instance.listenerExecutor.register(listener);
    }
    static public void removeListener(Listener listener){
        instance.listenerExecutor.unRegister(listener);
    }

    /**
     * Hook that runs before a pay handle is chosen. If it rejects, the order is not created and
     * onCreateOrderFail fires.
     */
    static public interface PreparePayHandle extends Priority {
        SGPromise<Void> willPreparePay(Activity activity, IAP.ConfigItem configItem, IAP.Product product);
    }
    /**
     * Empty by default. willPreparePay then resolves immediately.
     */
    private final SGBaseExecutor<PreparePayHandle> preparePayExecutor = new SGBaseExecutor<>();
    static public void registerPreparePayHandle(PreparePayHandle handle){
        instance.preparePayExecutor.register(handle);
    }
    static public void removePreparePayHandle(PreparePayHandle handle){
        instance.preparePayExecutor.unRegister(handle);
    }

    /**
     * Each receiver gets its own mutableCopy() result, never the shared entity instance. This
     * holds for all six dispatch methods below.
     */
    private void onCreateOrderFail(Listener listener, IAP.OrderFailEntity entity){
        if (listener != null) {
            listener.onCreateOrderFail(entity.mutableCopy());
        }
        // A null per-call listener is allowed, and the global listeners are notified regardless.
        listenerExecutor.executeConcurrencyAll(l -> l.onCreateOrderFail(entity.mutableCopy()));
    }
    private void onCreateOrderSuccess(Listener listener, IAP.OrderEntity entity){
        if (listener != null) {
            listener.onCreateOrderSuccess(entity.mutableCopy());
        }
        listenerExecutor.executeConcurrencyAll(l -> l.onCreateOrderSuccess(entity.mutableCopy()));
    }
    private void onOrderPayFail(Listener listener, IAP.OrderEntity entity, SGError error){
        if (listener != null) {
            listener.onOrderPayFail(entity.mutableCopy(), error);
        }
        listenerExecutor.executeConcurrencyAll(l -> l.onOrderPayFail(entity.mutableCopy(), error));
    }
    private void onOrderPaySuccess(Listener listener, IAP.OrderValidateEntity entity){
        if (listener != null) {
            listener.onOrderPaySuccess(entity.mutableCopy());
        }
        listenerExecutor.executeConcurrencyAll(l -> l.onOrderPaySuccess(entity.mutableCopy()));
    }
    private void onOrderValidateFail(Listener listener,  IAP.OrderValidateEntity entity, SGError error){
        if (listener != null) {
            listener.onOrderValidateFail(entity.mutableCopy(), error);
        }
        listenerExecutor.executeConcurrencyAll(l -> l.onOrderValidateFail(entity.mutableCopy(), error));
    }
    private void onOrderValidateSuccess(Listener listener,  IAP.OrderValidateEntity entity){
        if (listener != null) {
            listener.onOrderValidateSuccess(entity.mutableCopy());
        }
        listenerExecutor.executeConcurrencyAll(l -> l.onOrderValidateSuccess(entity.mutableCopy()));
    }

    /**
     * Paid orders whose validation has not yet succeeded or ended with code "10011" or "10012".
     * Reads and writes in this class go through synchronized(this) in add and remove. It is saved
     * whole after each change and reloaded in the constructor.
     */
    private final List<IAP.OrderValidateEntity> watingValidateEntitys = new ArrayList<>();

    /**
     * Token used only by the debug tools. The text field can override it, and getDebugToken fills
     * it lazily from config.
     */
    private String _debugToken;

    /**
     * Writes the entire list under one storage key. Callers hold the lock, so a write never sees a
     * list that is half modified.
     */
    private void saveRecord(){
        SGStorageExecutor.setStorageValue("iap_wating_validate_entitys", watingValidateEntitys);
    }

    /**
     * Entities without an orderId are dropped, because removal matches on orderId and could never
     * remove them.
     */
    private void addOrderValidateEntity(IAP.OrderValidateEntity orderValidateEntity){
        if (orderValidateEntity == null || orderValidateEntity.orderId == null){
            return;
        }
        synchronized (this){
            watingValidateEntitys.add(orderValidateEntity.mutableCopy());
            saveRecord();
        }
    }

    /**
     * Removes only the first entry with a matching orderId. When nothing matches, the list and
     * storage stay unchanged.
     */
    private void removeOrderValidateEntity(IAP.OrderValidateEntity orderValidateEntity){
        if (orderValidateEntity == null || orderValidateEntity.orderId == null){
            return;
        }
        synchronized (this){
            for (int i = 0; i < watingValidateEntitys.size(); i++){
                IAP.OrderValidateEntity item = watingValidateEntitys.get(i);
                // Stored items are assumed to have a non-null orderId, which
                // addOrderValidateEntity guarantees for entries it adds.
                if (item.orderId.equals(orderValidateEntity.orderId)){
                    watingValidateEntitys.remove(i);
                    saveRecord();
                    break;
                }
            }
        }
    }

    /**
     * Loads the saved waiting list, falling back to an empty array when nothing is stored. This
     * lets entities paid in an earlier run be picked up by checkVerifingOrders.
     */
    private SGPayExecutor(){
        IAP.OrderValidateEntity[] es = SGStorageExecutor.getStorageValue("iap_wating_validate_entitys",
                IAP.OrderValidateEntity[].class,
                new IAP.OrderValidateEntity[]{});
        // The list is filled here before the instance can be reached from outside, so this addAll
        // does not need the lock.
        watingValidateEntitys.addAll(Arrays.asList(es));

        // Registers with the debugger executor, which then can call debuggerBlock.
        SGDebuggerExecutor.registerHandle(this);
    }

    /**
     * Chooses the pay handle for a product. The candidates are the registered modules, narrowed to
     * the requested ones when any are requested. A single candidate is used directly, and several
     * go to a picker.
     */
    private SGPromise<SGPayExecutor.Handle> getPayHandle(Activity activity, IAP.Product product, String[] payModulenames) {
        SGBaseExecutor<Handle> executor = this;
        final String[] moduleNames = getAllRegisterModuleName();
        Set<String> registeredChannels = new HashSet<>(Arrays.asList(moduleNames));
        Set<String> requestPayChannels = new HashSet<>(Arrays.asList(payModulenames));
        // An empty request means no restriction. Example: registered {A, B, C} with requested {B,
        // D} leaves {B}, so B resolves without a picker. With requested {} all three stay.
        if (!requestPayChannels.isEmpty()) {
            registeredChannels.retainAll(requestPayChannels);
        }
        List<SGPayExecutor.Handle> piedList = new ArrayList<>();
        for (String moduleName : registeredChannels) {
            Handle handle = executor.getItem(moduleName);
            if (handle != null) {
                piedList.add(handle);
            }
        }
        if (piedList.isEmpty()){
            return SGPromise.reject(new SGException("no pay handle"));
        }
        // One match skips the picker entirely, so no UI is shown.
        if (piedList.size() == 1){
            Handle handle = piedList.get(0);
            return SGPromise.resolve(handle);
        }
        // several candidates: let the user pick one
        List<Tuple<Drawable, String>> datas = new ArrayList<>();
        for (Handle handle : piedList){
            datas.add(handle.getCustomIntroduce());
        }
        // The picker receives the introductions in the same order as piedList, so its resolved
        // index maps straight back to the handle. For example, index 1 gives piedList.get(1).
        return SGPayActivity.selectedChannels(activity, product, datas).then(piedList::get);
    }

    /**
     * Runs every pre-pay hook through a ChainFlashback chain with EndType.SuccessAnyOne. With no
     * hooks registered it resolves to null right away.
     */
    private SGPromise<Void> willPreparePay(Activity activity, IAP.ConfigItem configItem, IAP.Product product){
        if (!preparePayExecutor.isEffective()){
            return SGPromise.resolve(null);
        }
        // A hook's rejection fails this promise, and createOrderProcess then reports
        // onCreateOrderFail.
        return preparePayExecutor.executeAsync(new AsyncParam<PreparePayHandle, Void>(ExecuteType.ChainFlashback)
                .setEndType(EndType.SuccessAnyOne)
                .setHandle((handle, nil) -> {
                    return handle.willPreparePay(activity, configItem, product);
                }));
    }

    /**
     * First stage of a purchase. It looks up the config and product, runs the pre-pay hooks, picks
     * a handle, prepares the product detail, and creates the server order. It reports create
     * success or failure, then hands off to orderPayProcess.
     */
    private SGPromise<Void> createOrderProcess(IAP.PayParam payParam,
                                               IAP.BuyRequest buyRequest,
                                               Listener listener){
        return SGPromise.getChainPromise("SGPayExecutorcreateOrderProcess",
                ()->{
                    return SGPurchaseExecutor.getProductPayConfig(
                                    buyRequest.channel,
                                    buyRequest.productId)
                            .thenPromise(val -> {
                                // val is a Triple of the config item (X), the allowed module names
                                // (Y) and the product (Z), which are passed on to the hooks and
                                // getPayHandle.
                                String[] payModulenames = val.getY();

                                // Replaces the requested channel with the configured one before
                                // createOrderNetwork. The fail entity and the order entity built
                                // later then carry the resolved channel.
                                buyRequest.channel = val.getX().channel;

                                return this
                                        .willPreparePay(payParam.activity, val.getX(), val.getZ())
                                        .thenPromise(unused ->
                                                this.getPayHandle(payParam.activity, val.getZ(), payModulenames))
                                        .then(handle ->
                                                new Triple<>(val.getX(), val.getZ(), handle));
                            })
                            .thenPromise(val -> {
                                // At this point val holds the config item, the product and the
                                // chosen handle. The handle's preparePay turns them into a
                                // ProductDetail.
                                Handle handle = val.getZ();
                                return handle.preparePay(payParam,
                                                val.getX(),
                                                val.getY())
                                        .then(detail -> new Triple<>(val.getX(), detail, handle));
                            })
                            .thenPromise(val -> {
                                // This Triple's Y is the ProductDetail. createOrderNetwork also
                                // sets its sign field from the server response.
                                IAP.ProductDetail detail = val.getY();
                                Handle handle = val.getZ();

                                return this
                                        .createOrderNetwork(
                                                handle.moduleName(),
                                                buyRequest,
                                                detail).then(entity ->
                                                new Triple<>(handle, entity, detail));
                            })
                            .whenComplete((val, err)->{
                                // An error at any earlier step, including the pre-pay hooks, the
                                // picker, preparePay or the network, ends up here as one
                                // create-failure report built from the error's code and message.
                                if (err != null){
                                    IAP.OrderFailEntity failEntity = new IAP.OrderFailEntity(buyRequest,
                                            err.code,
                                            err.errMsg);

                                    this.onCreateOrderFail(listener, failEntity);
                                }else {
                                    this.onCreateOrderSuccess(listener, val.getY());
                                }
                            })
                            .thenPromise(val -> {

                                // val is now the Triple of handle, order entity and detail, passed
                                // in that order to the payment stage.
                                return this
                                        .orderPayProcess(payParam,
                                                val.getX(),
                                                val.getY(),
                                                val.getZ(),
                                                listener);
                            });
                });
    }
    /**
     * Pays an existing order and records the receipt for validation. Called with a detail from
     * createOrderProcess, or with a null handle and null detail from VerifyItem for resumed
     * orders.
     */
    private SGPromise<Void> orderPayProcess(IAP.PayParam payParam,
                                            Handle handle,
                                            IAP.OrderEntity orderEntity,
                                            IAP.ProductDetail detail,
                                            Listener listener){
        return SGPromise.getChainPromise("SGPayExecutororderPayProcess",
                ()->{
                    // Holds the handle resolved inside the chain so that the later validation step
                    // can reuse it without looking it up again.
                    AtomicReference<Handle> atomicHandle = new AtomicReference<>();

                    // Resumed orders may lack payChannel, so the lookup falls back to channel.
                    String payChannel = orderEntity.payChannel;
                    if (payChannel == null) {
                        payChannel = orderEntity.channel;
                    }
                    // A handle passed in skips the registry lookup.
                    return (handle != null ? SGPromise.resolve(handle) : this.getItemAsync(payChannel))
                            .thenPromise(resHandle -> {
                                atomicHandle.set(resHandle);
                                // no product detail: the order was already started, only check its result
                                if (detail == null) {
                                    return resHandle.verifyPayResult(payParam, orderEntity);
                                }
                                return resHandle
                                        .startPay(payParam,
                                                detail,
                                                orderEntity)
                                        .recoverPromise(err -> {
                                            // Only code "10011" is retried, by asking for the
                                            // order's result. Any other startPay error fails the
                                            // payment.
                                            if (err.code.equals("10011")){
                                                return resHandle.verifyPayResult(payParam, orderEntity);
                                            }
                                            return SGPromise.reject(err);
                                        });
                            })
                            .then(receipt -> {
                                // The receipt is saved to the waiting list before the listeners
                                // hear of success. A validation that does not finish can then be
                                // retried by checkVerifingOrders, even after a restart.
                                IAP.OrderValidateEntity entity = new IAP.OrderValidateEntity(orderEntity, receipt);
                                addOrderValidateEntity(entity);
                                return entity;
                            })
                            .whenComplete((entity, err)->{
                                // Any failure in lookup, payment or result check lands here.
                                if (err != null){

                                    SGLog.warn(TAG, "pay fail:" + err);
                                    // The server is told the order failed, but that call's promise
                                    // is not chained, so its outcome does not change this chain.
                                    setPayFailNetWork(payParam.token, orderEntity.orderId);
                                    this.onOrderPayFail(listener, orderEntity, err.getError());

                                }else {

                                    this.onOrderPaySuccess(listener, entity);
                                }
                            })
                            .thenPromise(entity -> {
                                // Validation receives the handle that actually did the payment.
                                return this
                                        .validOrderProcess(payParam,
                                                atomicHandle.get(),
                                                entity,
                                                listener);
                            });
                });
    }
    /**
     * Asks the server to validate a paid order. The entity is dropped from the waiting list on
     * success or on codes "10011" and "10012". Other errors, such as network failures, keep it for
     * a later retry.
     */
    private SGPromise<Void> validOrderProcess(IAP.PayParam payParam,
                                              Handle handle,
                                              IAP.OrderValidateEntity entity,
                                              Listener listener){
        return SGPromise.getChainPromise("SGPayExecutorvalidOrderProcess",
                ()->{
                    String payChannel = entity.payChannel;
                    if (payChannel == null) {
                        payChannel = entity.channel;
                    }

                    // The handle is resolved first, and the validation request starts only from
                    // the next step.
                    return (handle != null ? SGPromise.resolve(handle) : this.getItemAsync(payChannel))
                            .thenPromise(resHandle -> {
                                return validateOrderNetWork(payParam.token, entity);
                            })
                            .whenComplete((val, err)->{
                                if (err != null){
                                    SGLog.warn(TAG, "validate fail:" + err);
                                    // Example: server state 5 gives "10011" and state 2 gives
                                    // "10012". Both remove the entity, while a plain HTTP error
                                    // keeps it stored.
                                    if (err.code.equals("10012") || err.code.equals("10011")) {
                                        removeOrderValidateEntity(entity);
                                    }

                                    this.onOrderValidateFail(listener, entity, err.getError());
                                }else {
                                    // Removal happens before the success callback, so a listener
                                    // that triggers checkVerifingOrders no longer sees this order.
                                    removeOrderValidateEntity(entity);

                                    this.onOrderValidateSuccess(listener, entity);
                                }
                            });
                });
    }

    /**
     * Creates the order on the server with the chosen module as pay_channel. It resolves an
     * OrderEntity carrying the returned order id and expiry, and rejects if no order_id comes
     * back.
     */
    private SGPromise<IAP.OrderEntity> createOrderNetwork(String moduleName,
                                                          IAP.BuyRequest buyRequest,
                                                          IAP.ProductDetail product){
        Map<String, Object> body = new HashMap<>();
        body.put("pay_channel", moduleName);
        body.put("product_id", buyRequest.productId);
        body.put("pass_through", "");
        body.put("additional", product.additional);
        // Null extras are sent as an empty string, and pass_through is always empty.
        body.put("extra", buyRequest.extras != null ? buyRequest.extras : "");


        String data = SGTools.serializeObject(body);
        SGLog.info(TAG, "createOrderNetwork body:" + data);
        SGHttpRequest<Map> request = new SGHttpRequest.Builder<Map>().
                url( SGSettingExecutor.getServerUrl() + "/iap/user/create").
                addHeader("X-User-Token", buyRequest.token).
                body(data, true).
                response(Map.class).
                build();
        return SGHttp.post_promise(request).then(res -> {
            SGLog.info(TAG, "createOrderNetwork res:" + SGTools.serializeObject(res));
            // A response without order_id throws, which rejects the promise and leads to
            // onCreateOrderFail.
            String orderId = SGTools.getMapString(res, "order_id");
            if (orderId == null){
                throw new SGException("orderId == null");
            }
            // Mutates the ProductDetail that startPay later receives, so the handle can read sign
            // from it.
            product.sign = SGTools.getMapString(res, "additional");
            // A missing expire_at becomes 0.
            long expire_at = SGTools.getMapLong(res, "expire_at", 0L);
            IAP.OrderEntity entity = new IAP.OrderEntity(moduleName,
                    buyRequest,
                    product.product,
                    product.configItem);
            entity.channel = product.configItem.channel;
            entity.payChannel = moduleName;
            entity.orderId = orderId;
            entity.expire_at = expire_at;
            return entity;
        });
    }

    /**
     * Validates a receipt on the server, sending the order id, the receipt token and the ad ids
     * from getAdjustInfo. It resolves only when the returned state is 6 or higher.
     */
    private SGPromise<Void> validateOrderNetWork(String userToken,
                                                 IAP.OrderValidateEntity orderValidateEntity){
        return
        getAdjustInfo().thenPromise(adjustInfo -> {
            Map<String, Object> body = new HashMap<>();
            body.put("order_id", orderValidateEntity.orderId);
            body.put("additional", orderValidateEntity.token);
            body.put("adjust_info", adjustInfo);

            String data = SGTools.serializeObject(body);
            SGLog.info(TAG, "validateOrderNetWork body:" + data);

            SGHttpRequest<Map> request =
            new SGHttpRequest
                    .Builder<Map>()
                    .url( SGSettingExecutor.getServerUrl() + "/iap/user/verify")
                    .addHeader("X-User-Token", userToken)
                    .body(data, true)
                    .response(Map.class)
                    .build();

            // retry the request once on error code 1002
            return SGHttp.post_promise(request).recoverPromise(err -> {
                // Example: a first failure with code "1002" sends the same request once more. If
                // that second attempt fails, its error is passed on without a further retry.
                if (err.code.equals("1002")){
                    return SGHttp.post_promise(request);
                }
                return SGPromise.reject(err);
            });
        }).then(res -> {
            SGLog.info(TAG, "validateOrderNetWork res:" + SGTools.serializeObject(res));
            // A missing state is read as 0, which falls into the "10012" branch. Example: state 6
            // resolves, state 5 rejects "10011", state 4 rejects "10012".
            int state = SGTools.getMapInt(res, "state", 0);
            if (state >= 6){
                return null;
            }else if (state == 5){
                throw new SGException("10011", "order state == " + state);
            }else {
                throw new SGException("10012", "order state == " + state);
            }
        });
    }

    /**
     * Marks an order as failed on the server by sending state 2, and rejects if the response does
     * not echo state 2.
     */
    private SGPromise<Void> setPayFailNetWork(String userToken, String orderId){
        Map<String, Object> body = new HashMap<>();
        body.put("order_id", orderId);
        body.put("state", 2);

        String data = SGTools.serializeObject(body);
        SGLog.info(TAG, "setPayFailNetWork body:" + data);
        SGHttpRequest<Map> request = new SGHttpRequest.Builder<Map>().
                url( SGSettingExecutor.getServerUrl() + "/iap/user/update_status").
                addHeader("X-User-Token", userToken).
                body(data, true).
                response(Map.class).
                build();
        return SGHttp.post_promise(request).then(res -> {
            SGLog.info(TAG, "setPayFailNetWork res:" + SGTools.serializeObject(res));
            int state = SGTools.getMapInt(res, "state", 0);
            // Example: a response with state 0, or with no state field, rejects with "state
            // err:0".
            if (state != 2){
                throw new SGException("state err:" + state);
            }
            return null;
        });
    }

    /**
     * Fetches the user's pending orders from the server with an empty JSON body.
     */
    private SGPromise<IAP.PendingResOrder[]> getPendingOrdersNetWork(String userToken){
        SGHttpRequest<IAP.PendingRes> request = new SGHttpRequest.Builder<IAP.PendingRes>().
                url( SGSettingExecutor.getServerUrl() + "/iap/user/get_pending").
                addHeader("X-User-Token", userToken).
                body("{}", true).
                response(IAP.PendingRes.class).
                build();
        return SGHttp.post_promise(request).then(pendingRes -> {
            // The orders array may be null, and checkVerifingOrders guards against that.
            return pendingRes.orders;
        });
    }

    /**
     * Fetches one order by id. The default verifyPayResult uses it to read state, additional and
     * transaction_id.
     */
    private SGPromise<IAP.PendingResOrder> queryOrderNetWork(String userToken, String orderId){
        Map<String, Object> body = new HashMap<>();
        body.put("order_id", orderId);

        String data = SGTools.serializeObject(body);
        SGLog.info(TAG, "queryOrderNetWork body:" + data);
        SGHttpRequest<IAP.QueryOrderRes> request = new SGHttpRequest.Builder<IAP.QueryOrderRes>().
                url( SGSettingExecutor.getServerUrl() + "/iap/user/query").
                addHeader("X-User-Token", userToken).
                body(data, true).
                response(IAP.QueryOrderRes.class).
                build();
        return SGHttp.post_promise(request).then(queryOrderRes -> {
            // Resolves the nested order object, which may be null. verifyPayResult rejects in that
            // case.
            return queryOrderRes.order;
        });
    }

    /**
     * Priority value of this executor for the Priority ordering.
     */
    @Override
    public Integer priority() {
        return 97;
    }

    //-----------------------------debug---------------------------------

    private String getDebugToken(){
        // Read lazily from config and cached. A value set through the debugger text field is kept
        // unless it is empty, in which case the next call rereads config.
        if (SGTools.isEmpty(_debugToken)){
            _debugToken = SGConfigExecutor.getStringValue("debug_token");
        }
        return _debugToken;
    }

    /**
     * Wraps one pending order for the verification registry, and decides from its state whether to
     * resume payment checking or go straight to validation.
     */
    private static class VerifyItem implements Priority {
        private final IAP.PendingResOrder order;

        VerifyItem(IAP.PendingResOrder order) {
            this.order = order;
        }

        /**
         * Returns the order id as the registry key, which is what lets checkVerifingOrders drop
         * duplicate orders.
         */
        @Override
        public String moduleName() {
            return order.order_id;
        }

        /**
         * For state 1 it rebuilds an OrderEntity from the server order plus the product's config,
         * then enters orderPayProcess with no handle and no detail, so only verifyPayResult runs
         * instead of a new payment.
         */
        private SGPromise<Void> verifyState_one(IAP.PayParam payParam, Listener listener){
            return SGPurchaseExecutor
                    .getProductPayConfig(null, order.product_id)
                    .thenPromise(res -> {
                        IAP.OrderEntity orderEntity = new IAP.OrderEntity();
                        orderEntity.channel = res.getX().channel;
                        // payChannel comes from the server order, and orderPayProcess uses it to
                        // find the handle.
                        orderEntity.payChannel = order.channel;
                        orderEntity.productId = order.product_id;
                        orderEntity.platform_productId = order.platform_product;
                        // Price and currency come from the locally configured product, not from
                        // the server order.
                        orderEntity.price = res.getZ().price;
                        orderEntity.currencyCode = res.getZ().currencyCode;
                        orderEntity.orderId = order.order_id;
                        orderEntity.extras = order.extra;
                        orderEntity.expire_at = order.expired_at;

                        // Passing a null detail is what steers orderPayProcess to verifyPayResult
                        // rather than startPay.
                        return SGPayExecutor.instance
                                .orderPayProcess(payParam,
                                        null,
                                        orderEntity,
                                        null,
                                        listener);
                    });
        }

        /**
         * For states 3 and 5 it builds the validation entity straight from the server order,
         * including the receipt token (additional) and the channel order id (transaction_id), and
         * then validates it.
         */
        private SGPromise<Void> verifyState_three_five(IAP.PayParam payParam, Listener listener){

            return SGPurchaseExecutor
                    .getProductPayConfig(null, order.product_id)
                    .then(res -> {
                        IAP.OrderValidateEntity validateEntity = new IAP.OrderValidateEntity();
                        validateEntity.channel = res.getX().channel;
                        validateEntity.payChannel = order.channel;
                        validateEntity.productId = order.product_id;
                        validateEntity.platform_productId = order.platform_product;
                        validateEntity.price = res.getZ().price;
                        validateEntity.currencyCode = res.getZ().currencyCode;
                        validateEntity.orderId = order.order_id;
                        validateEntity.extras = order.extra;
                        validateEntity.expire_at = order.expired_at;
                        validateEntity.token = order.additional;
                        validateEntity.channelOrderId = order.transaction_id;

                        return validateEntity;
                    })
                    .whenSuccess(val -> {
                        // Only state 3 reports pay success first. State 5 goes straight to
                        // validation without that callback.
                        if (order.state == 3) {
                            SGPayExecutor.instance.onOrderPaySuccess(listener, val);
                        }
                    })
                    .thenPromise(val -> {
                        // A null handle makes validOrderProcess look the handle up from payChannel
                        // or channel.
                        return SGPayExecutor.instance
                                .validOrderProcess(payParam,
                                        null,
                                        val,
                                        listener);
                    });
        }

        /**
         * Dispatches by state: 1 goes to result checking, 3 and 5 go to validation, and any other
         * state rejects this item.
         */
        public SGPromise<Void> startVerify(IAP.PayParam payParam, Listener listener){
            if (order.state == 1){
                return this.verifyState_one(payParam, listener);
            }else if (order.state == 3 || order.state == 5){
                return this.verifyState_three_five(payParam, listener);
            }
            // Example: state 2 rejects with a message naming the order id and the state.
            return SGPromise.reject(new SGException("order ["+order.order_id+"] state ["+order.state+"] not support verify"));
        }

    }

    /**
     * Builds the adjust_info map for validation. A failed Google ad id lookup and null ids both
     * become empty strings, so the map always has both keys.
     */
    private SGPromise<Map<String, Object>> getAdjustInfo(){

        // recover turns the ad-id failure into "" so that validation is never blocked by it.
        return SGAdjustExecutor.getGoogleAdId().recover(err->{
            return "";
        }).then(googleAdId -> {

            String adid = SGAdjustExecutor.getAdid();

            Map<String, Object> data = new HashMap<>();
            data.put("source_adid", googleAdId == null ? "" : googleAdId);
            data.put("adid", adid == null ? "" : adid);

            return data;
        });
    }

    /**
     * Debug purchase: runs startPay for the chosen channel and product with the debug token, and
     * prints each callback into an information popup.
     */
    private void debuggerPay(Activity activity, String paychannel, String productId){
        SGKitPop.InformationFlowhandle flowhandle =
                SGKitPop.showInformationFlow(
                        activity,
                        "内购测试",
                        new String[]{String.format("内购测试 渠道：%s", paychannel),
                        String.format("支付测试 productId：%s", productId)});
        // extras "debug" is sent to the server as the order's extra field, and the custom product
        // name is filled in.
        IAP.BuyRequest buyRequest = new IAP.BuyRequest();
        buyRequest.token = getDebugToken();
        buyRequest.channel = paychannel;
        buyRequest.productId = productId;
        buyRequest.extras = "debug";
        buyRequest.custom = new IAP.IApCustom();
        buyRequest.custom.productName = "customName";
        // This listener is the per-call listener, so the registered global listeners still receive
        // the same events.
        startPay(activity, buyRequest, new Listener() {
            @Override
            public void onCreateOrderFail(IAP.OrderFailEntity orderFailEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onCreateOrderFail ===",
                        SGTools.getObjMessage(orderFailEntity)});
            }

            @Override
            public void onCreateOrderSuccess(IAP.OrderEntity orderEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onCreateOrderSuccess ===",
                        SGTools.getObjMessage(orderEntity)});
            }

            @Override
            public void onOrderPayFail(IAP.OrderEntity orderEntity, SGError error) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderPayFail ===",
                        error.toString(),
                        SGTools.getObjMessage(orderEntity)});
            }

            @Override
            public void onOrderPaySuccess(IAP.OrderValidateEntity orderValidateEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderPaySuccess ===",
                        SGTools.getObjMessage(orderValidateEntity)});
            }

            @Override
            public void onOrderValidateFail(IAP.OrderValidateEntity orderValidateEntity, SGError error) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderValidateFail ===",
                        error.toString(),
                        SGTools.getObjMessage(orderValidateEntity)});
            }

            @Override
            public void onOrderValidateSuccess(IAP.OrderValidateEntity orderValidateEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderValidateSuccess ===",
                        SGTools.getObjMessage(orderValidateEntity)});
            }
        });
    }
    /**
     * Debug resume: runs checkVerifingOrders with no entities, so the server pending list and the
     * local waiting list are both processed, and the outcomes are printed.
     */
    private void debuggerCheckVerifingOrders(Activity activity){

        SGKitPop.InformationFlowhandle flowhandle =
                SGKitPop.showInformationFlow(activity,
                        "继续未完成订单");
        // A null entities array forces the server-fetch branch.
        checkVerifingOrders(activity, getDebugToken(), null, new Listener() {
            @Override
            public void onOrderPayFail(IAP.OrderEntity orderEntity, SGError error) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderPayFail ===",
                        error.toString(),
                        SGTools.getObjMessage(orderEntity)});
            }

            @Override
            public void onOrderPaySuccess(IAP.OrderValidateEntity orderValidateEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderPaySuccess ===",
                        SGTools.getObjMessage(orderValidateEntity)});
            }

            @Override
            public void onOrderValidateFail(IAP.OrderValidateEntity orderValidateEntity, SGError error) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderValidateFail ===",
                        error.toString(),
                        SGTools.getObjMessage(orderValidateEntity)});
            }

            @Override
            public void onOrderValidateSuccess(IAP.OrderValidateEntity orderValidateEntity) {
                flowhandle.sendMessages(new String[]{
                        "=== onOrderValidateSuccess ===",
                        SGTools.getObjMessage(orderValidateEntity)});
            }
        });
    }

    /**
     * Debug check: verifies the configured product ids with an empty request and prints the valid
     * products and the invalid ids.
     */
    private void debuggerVerifyProductIds(Activity activity){

        SGKitPop.InformationFlowhandle flowhandle =
                SGKitPop.showInformationFlow(activity, "获取商品配置信息");

        // Sent with no fields set.
        IAP.ValidateRequest request = new IAP.ValidateRequest();
        SGPurchaseExecutor.verifyProductIds(request).whenComplete((res, error)->{
            if (error != null){
                flowhandle.sendMessage(SGTools.getObjMessage(error.getError()));
            }else {
                flowhandle.sendMessage("=== effectiveProducts ===");
                flowhandle.sendMessages(SGTools.getObjMessageList(res.effectiveProducts));
                flowhandle.sendMessage("=== invalidProductIds ===");
                flowhandle.sendMessages(res.invalidProductIds);
            }
        });
    }

    /**
     * Builds the debug panel. It offers a token field, product checks, the first purchase channel
     * with a product menu, a test purchase, the pending list, and a resume run.
     */
    @Override
    public Debugger.Block debuggerBlock(Activity activity){
        String[] channels = SGPurchaseExecutor.getAllPurchaseChannels();
        String channelName = channels.length > 0 ? channels[0] : null;
        String[] products = SGPurchaseExecutor.getAllProductIds(channelName);
        // A one-element array so the menu listener can change the product that the purchase button
        // later reads. It stays null when the channel has no products.
        String[] retProduct = new String[1];
        retProduct[0] = products.length > 0 ? products[0] : null;
        return new Debugger.Block("内购模块",
                Debugger.BuildTextField("设置token")
                        .setValue(getDebugToken())
                        .setListener(val -> {
                            _debugToken = val;
                        }),
                Debugger.BuildButton("验证商品配置信息")
                        .setListener(val -> {
                            debuggerVerifyProductIds(activity);
                        }),
                Debugger.BuildLabel("内购渠道")
                        .setValue(channelName),
                Debugger.BuildMenu("请选择商品id")
                        .setValue(products)
                        .setListener(val -> {
                            // val is the menu index into products. Example: choosing the second
                            // entry sets products[1].
                            retProduct[0] = products[val];
                        }),
                Debugger.BuildButton("内购测试")
                        .setValue("开始测试")
                        .setListener(val -> {
                            debuggerPay(activity, channelName, retProduct[0]);
                        }),
                Debugger.BuildButton("获取补单列表")
                        .setListener(val -> {
                            // Shows both lists side by side: the locally stored waiting entities
                            // first, then the server's pending orders.
                            SGKitPop.InformationFlowhandle flowhandle =
                                    SGKitPop.showInformationFlow(activity, "补单列表");
                            instance
                                    .getPendingOrdersNetWork(_debugToken)
                                    .whenComplete((res, err)->{
                                        if (err != null){
                                            flowhandle.sendMessage(SGTools.getObjMessage(err));
                                        }else {
                                            flowhandle.sendMessage("=== wating_validate_entitys ===");
                                            // Reads the shared list directly, outside the lock
                                            // used by add and remove.
                                            flowhandle.sendMessages(SGTools.getObjMessageList(instance.watingValidateEntitys));
                                            flowhandle.sendMessage("=== server_validate_entitys ===");
                                            flowhandle.sendMessages(SGTools.getObjMessageList(res));
                                        }
                                    });
                        }),
                Debugger.BuildButton("内购补单")
                        .setValue("开始补单")
                        .setListener(val -> {
                            debuggerCheckVerifingOrders(activity);
                        })
        );
    }
}
