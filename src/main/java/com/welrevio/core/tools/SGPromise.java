/*
 * Implements a promise, a result that later either succeeds with a value or fails with an
 * SGException, with chained handlers that run on the main looper or on a shared pool of ten
 * threads. Handlers wait in two lists under a private lock. Settling sets the state once, then
 * copies and clears both lists and dispatches the copied callbacks, and a handler added after
 * settling triggers the same dispatch at once. The then, recover and catch methods each build a
 * new promise and register its resolve and reject as handlers on this one. Two static maps keyed
 * by tag either queue tasks into a chain or let callers share one running task.
 */
package com.welrevio.core.tools;

import android.os.Handler;
import android.os.Looper;

import com.welrevio.core.SGException;
import com.welrevio.core.WELREVIO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SGPromise<T> {
    private static final String TAG = "SGPromise";
    private static final Handler mainHandle = new Handler(Looper.getMainLooper());
    private static final ThreadPoolExecutor promiseThreadPool;

    static {
        // Ten threads and an unbounded queue, so execute and submit never reject a callback: one
        // rejected after its list was cleared would be lost.
        promiseThreadPool = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even the ten core threads exit after 60 idle seconds, so an unused pool holds no
        // threads.
        promiseThreadPool.allowCoreThreadTimeOut(true);
    }

    /**
     * Volatile so the public getters can read these fields without the lock; they are only written
     * while the lock is held.
     */
    private volatile T result;
    private volatile SGException exception;
    private final List<Item<Callback<T>>> onFulfilledList = new ArrayList<>();
    private final List<Item<Callback<SGException>>> onRejectedList = new ArrayList<>();

    /**
     * Guards state, result, exception and both handler lists.
     */
    private final Object object = new Object();
    private volatile State state = State.Pending;

    /**
     * The add and the state check share one lock, so a callback is either picked up by a later
     * settle or dispatched here. If the promise settled the other way, the dispatch clears this
     * list and the callback never runs.
     */
    private <C> void addHandle(boolean isMain, List<Item<C>> list, C callback) {
        boolean fulfilled;
        boolean rejected;
        synchronized (object) {
            list.add(new Item<>(isMain, callback));
            fulfilled = state == State.Fulfilled;
            rejected = state == State.Rejected;
        }
        if (fulfilled) {
            resolvePromise();
        } else if (rejected) {
            rejectPromise();
        }
    }

    /**
     * chainTagDic holds the newest promise of each chain tag; handleTagDic holds the running
     * shared promise of each handle tag.
     */
    private static final Map<String,Object> chainTagDic = new ConcurrentHashMap<>();
    private static final Map<String,Object> handleTagDic = new ConcurrentHashMap<>();

    /** 支持相同的tag，先tag点引用的时间链执行，完成以后，再执行当前时间链 **/
    public static <T> SGPromise<T> getChainHandlePromise(String chainTag,String handleTag,CallbackHandle<T> callback) {
        // The chain slot runs getHandlePromise, so inside the chain a task already running for
        // handleTag is awaited instead of started again.
        return getChainPromise(chainTag, () -> getHandlePromise(handleTag, callback));
    }

    /** 传入相同的tag，进行时间链操作 **/
    public static <T> SGPromise<T> getChainPromise(String tag, CallbackHandle<T> callback) {
        SGPromise<T> newPromise = new SGPromise<T>();
        // put stores the new tail and returns the previous one in one step, so a concurrent call or
        // removal cannot leave preTask null or two tasks chained on the same predecessor.
        SGPromise<Object> preTask = (SGPromise<Object>) chainTagDic.put(tag,newPromise);
        if(preTask == null){
            preTask = SGPromise.resolve(null);
        }
        // The next task waits for the previous one whatever its outcome, so a failed task does not
        // stop the tasks queued after it.
        preTask.whenComplete((a,e)->{
            // Starting from a resolved promise runs callback on the main looper and turns anything
            // it throws into a rejection of this step.
            SGPromise.<T>resolve(null).thenPromise(e1 -> {
                return callback.accept();
            }).whenComplete((t, e1) -> {
                // The two-argument remove drops the entry only while this task is still the tail.
                // Example for tag "a": call 1 stores P1; call 2 stores P2 and waits on P1; when P1
                // ends, remove("a", P1) finds P2 and leaves it in place.
                chainTagDic.remove(tag, newPromise);
                if(e1==null){
                    newPromise.resolveValue(t);
                }else{
                    newPromise.rejectException(e1);
                }
            });
        });
        return newPromise;
    }

    /** 传入相同的tag,异步任务只执行一次，当前tag的任务完成以后，再执行下一次tag的任务 **/
    public static <T> SGPromise<T> getHandleChainPromise(String handleTag,String chainTag,CallbackHandle<T> callback) {
        // Callers that share handleTag get one promise, and only the first caller's task joins the
        // chainTag queue.
        return getHandlePromise(handleTag, () -> getChainPromise(chainTag, callback));

    }

    /** 传入相同的tag,异步任务只执行一次**/
    public static <T> SGPromise<T> getHandlePromise(String tag,CallbackHandle<T> callback) {
        // Returns the in-flight promise for the tag; once it completes, the next call starts a new
        // task. computeIfAbsent looks up and starts in one step, so concurrent calls share one task.
        return (SGPromise<T>) handleTagDic.computeIfAbsent(tag, k -> {
            SGPromise<T> promise = SGPromise.<T>resolve(null).thenPromise(e1 -> {
                return callback.accept();
            });
            promise.whenComplete((d,e1)->{
                // Clears the tag once the task ends, so the next call starts a new task; the
                // identity check leaves any other promise under the tag untouched.
                if(handleTagDic.get(tag) ==promise){
                    handleTagDic.remove(tag);
                }
            });
            return promise;
        });
    }
    private <R> SGPromise<R> nextPromise(boolean isMain, OnFulfilled<T, R> onNext, OnRejected onErr) {
        return nextThenPromise(isMain, t -> {
            // A plain value from the handler is wrapped in an already-resolved promise and
            // followed like any returned promise.
            return SGPromise.resolve(onNext.run(t));
        }, onErr);
    }

    /**
     * 从本异常接着恢复，通过传入的函数获得下一个结果来恢复
     */
    private SGPromise<T> nextRecoverPromise(boolean isMain, OnFulfilled<SGException, SGPromise<T>> onNext) {
        // An already fulfilled promise can no longer be rejected, so it is its own recovered
        // result.
        if(this.state == State.Fulfilled){
            return this;
        }
        return new SGPromise<T>((res, rej) -> {
            // Success passes straight through to the new promise; only a rejection calls onNext.
            addHandle(isMain, onFulfilledList, res);
            addHandle(isMain, onRejectedList, (t) -> {
                try {
                    SGPromise<T> next = onNext.run(t);
                    if (next == null) {
                        rej.accept(new SGException("recover handler returned null promise"));
                        return;
                    }
                    // The new promise then settles the same way as the promise onNext returned.
                    next.addHandle(isMain, next.onFulfilledList, res);
                    next.addHandle(isMain, next.onRejectedList, rej);
                } catch (Throwable throwable) {
                    if (throwable instanceof SGException) {
                        SGLog.warn(TAG, "nextRecoverPromise err:" + throwable.getMessage());
                        rej.accept((SGException) throwable);
                    } else {
                        SGLog.warn(TAG, "nextRecoverPromise err:");
                        throwable.printStackTrace();
                        rej.accept(new SGException(throwable));
                    }
                }
            });
        });
    }

    private <R> SGPromise<R> nextThenPromise(boolean isMain, OnFulfilled<T, SGPromise<R>> onNext, OnRejected onErr) {
        return new SGPromise<R>((res, rej) -> {
            addHandle(isMain, onFulfilledList, (t) -> {
                SGPromise<R> next;
                try {
                    // Anything thrown by onNext or while following its promise rejects the new
                    // promise, and a throwable that is not an SGException is wrapped first.
                    next = onNext.run(t);
                    next.addHandle(isMain, next.onFulfilledList, res);
                    next.addHandle(isMain, next.onRejectedList, rej);
                } catch (Throwable throwable) {
                    if (throwable.getClass() != SGException.class) {
                        SGLog.warn(TAG, "nextThenPromise onFulfilled err");
                        throwable.printStackTrace();
                    } else {
                        SGLog.warn(TAG, "nextThenPromise onFulfilled err:" + throwable.getMessage());
                    }
                    rej.accept(throwable instanceof SGException ? (SGException) throwable : new SGException(throwable));
                }
            });
            // onErr only observes the error. Anything it throws is logged, and the new promise is
            // rejected with the original error in both cases.
            addHandle(isMain, onRejectedList, (e) -> {
                if (onErr != null) {
                    try {
                        onErr.run(e);
                    } catch (Throwable throwable) {
                        if (throwable.getClass() != SGException.class) {
                            SGLog.warn(TAG, "nextThenPromise onRejected err:");
                            throwable.printStackTrace();
                        } else {
                            SGLog.warn(TAG, "nextThenPromise onFulfilled err:" + e.getMessage());
                        }
                    }
                }
                rej.accept(e);
            });
        });
    }

    public enum State {
        Pending,
        Fulfilled,
        Rejected
    }

    public SGPromise() {
    }

    // 创建直接异常拒绝的Promise
    public static <T> SGPromise<T> reject(SGException exception) {
        return new SGPromise<>((res, rej) -> rej.accept(exception));
    }

    // 创建一个直接完成的
    public static <T> SGPromise<T> resolve(T value) {
        return new SGPromise<>((res, rej) -> res.accept(value));
    }

    public SGPromise(Executor<T> executor) {
        // With no executor the promise stays Pending until resolveValue or rejectException is
        // called.
        if (executor == null) {
            return;
        }
        try {
            // The executor runs during construction and receives this promise's own settle
            // methods; an exception it throws rejects the promise, and a non-SGException is
            // wrapped from its message.
            executor.run(this::resolveValue, this::rejectException);
        } catch (Throwable throwable) {
            this.rejectException((throwable instanceof SGException ? (SGException) throwable : new SGException(throwable.getMessage())));
        }
    }

    private void resolvePromise() {
        List<Item<Callback<T>>> onList;
        T value;
        synchronized (object) {
            // Returns unless fulfilled, so a call from addHandle on a rejected promise does
            // nothing here.
            if(this.state != State.Fulfilled){
                return;
            }
            // Copying and clearing under the lock makes each callback run once, even when a later
            // addHandle dispatches again. The rejected list is dropped because those callbacks can
            // no longer apply.
            onList = new ArrayList<>(onFulfilledList);
            onFulfilledList.clear();
            onRejectedList.clear();
            value = this.result;
        }
        for (Item<Callback<T>> one : onList) {
            Callback<T> callback = one.callback;
            // Dispatch is asynchronous in both branches, so no callback runs inside the
            // resolveValue or addHandle call that started it.
            if (one.isMain) {
                mainHandle.post(()->callback.accept(value));
            } else {
                promiseThreadPool.execute(()->callback.accept(value));
            }
        }
    }


    private void rejectPromise() {
        List<Item<Callback<SGException>>> onList;
        SGException err;
        synchronized (object) {
            if (this.state != State.Rejected) {
                return;
            }
            onList = new ArrayList<>(onRejectedList);
            onRejectedList.clear();
            onFulfilledList.clear();
            err = this.exception;
        }
        for (Item<Callback<SGException>> one : onList) {
            Callback<SGException> callback = one.callback;
            if (one.isMain) {
                mainHandle.post(()->callback.accept(err));
            } else {
                // The same drain as resolvePromise, mirrored for rejection; the fulfilled
                // callbacks are dropped.
                promiseThreadPool.submit(()->callback.accept(err));
            }
        }
    }

    public SGException getException() {
        return exception;
    }

    public State getState() {
        return state;
    }

    public T getResult() {
        return result;
    }

    // 异常恢复
    public SGPromise<T> recover(OnFulfilled<SGException, T> onNext) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        // The handler's return value fulfills the returned promise, and a throw from the handler
        // rejects it.
        return nextRecoverPromise(true, t -> {
            return SGPromise.resolve(onNext.run(t));
        });
    }

    public <R> SGPromise<T> recoverAsync(OnFulfilled<SGException, T> onNext) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        // Same as recover, but the handler runs on the thread pool instead of the main looper.
        return nextRecoverPromise(false, t -> {
            return SGPromise.resolve(onNext.run(t));
        });
    }

    public SGPromise<T> recoverPromise(OnFulfilled<SGException, SGPromise<T>> onNext) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        return nextRecoverPromise(true, onNext);
    }

    public SGPromise<T> recoverPromiseAsync(OnFulfilled<SGException, SGPromise<T>> onNext) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        return nextRecoverPromise(false, onNext);
    }

    // 处理异常的操作，触发这个方法后，会接着走下一个循环
    public SGPromise<T> catchError(OnRejected onErr) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        // The identity mapping keeps a fulfilled value; on rejection onErr runs, and the returned
        // promise is still rejected with the same error.
        return nextPromise(true, t -> t, onErr);
    }

    public SGPromise<T> catchErrorAsync(OnRejected onErr) {
        if (this.state == State.Fulfilled) {
            return this;
        }
        return nextPromise(false, t -> t, onErr);
    }

    public void rejectException(SGException exception) {
        synchronized (object) {
            // Only the first settle counts: any later resolveValue or rejectException call is
            // ignored.
            if (this.state != State.Pending) {
                return;
            }
            this.state = State.Rejected;
            this.exception = exception;
        }
        // Dispatch happens outside the lock, after the state is fixed.
        rejectPromise();
    }

    public void rejectException(Exception error) {
        // Wraps a plain Exception so the rejection type stays SGException.
        this.rejectException(new SGException(error));
    }

    public void resolveValue(T value) {
        synchronized (object) {
            if(this.state != State.Pending){
                return;
            }
            this.state = State.Fulfilled;
            this.result = value;
        }
        resolvePromise();
    }

    // then处理
    public <R> SGPromise<R> then(OnFulfilled<T, R> onNext) {
        return nextPromise(true, onNext, null);
    }

    public <R> SGPromise<R> then(OnFulfilled<T, R> onNext, OnRejected onErr) {
        return nextPromise(true, onNext, onErr);
    }

    public <R> SGPromise<R> thenAsync(OnFulfilled<T, R> onNext) {
        return nextPromise(false, onNext, null);
    }

    public <R> SGPromise<R> thenAsync(OnFulfilled<T, R> onNext, OnRejected onErr) {
        return nextPromise(false, onNext, onErr);
    }

    // then返回promise的情况
    public <R> SGPromise<R> thenPromise(OnFulfilled<T, SGPromise<R>> onNext) {
        return nextThenPromise(true, onNext, null);
    }

    public <R> SGPromise<R> thenPromise(OnFulfilled<T, SGPromise<R>> onNext, OnRejected onErr) {
        return nextThenPromise(true, onNext, onErr);
    }

    public <R> SGPromise<R> thenPromiseAsync(OnFulfilled<T, SGPromise<R>> onNext) {
        return nextThenPromise(false, onNext, null);
    }

    public <R> SGPromise<R> thenPromiseAsync(OnFulfilled<T, SGPromise<R>> onNext, OnRejected onErr) {
        return nextThenPromise(false, onNext, onErr);
    }

    public SGPromise<T> timeout(int ms) {
        // A promise that has already settled is returned unchanged and no timer is started.
        if (this.state != State.Pending) {
            return this;
        }
        SGPromise<T> ret = new SGPromise<>();
        // The timer and this promise race to settle ret; the first to arrive wins, because later
        // settle calls are ignored.
        SGTimer.setTimeout(() -> {
            ret.rejectException(new SGException("0", "timeout"));
        }, ms);
        this.then(t -> {
            ret.resolveValue(t);
            return t;
        }, ret::rejectException);
        return ret;
    }

    // while a delegate finished
    public SGPromise<T> whenComplete(WELREVIO.SGCallBack1<T> callBack) {
        // Routes the outcome to the success or fail closure, and the fail closure gets
        // err.getError(); a missing closure is skipped.
        if (callBack != null) {
            this.whenComplete(new Complete<T>() {
                @Override
                public void accept(T value, SGException err) {
                    if (err != null) {
                        if (callBack.fail != null) {
                            callBack.fail.performClosure(err.getError());
                        }
                    } else {
                        if (callBack.success != null) {
                            callBack.success.performClosure(value);
                        }
                    }
                }
            });
        }
        return this;
    }

    // while a delegate finished
    public SGPromise<T> whenComplete(WELREVIO.SGCallBack callBack) {
        if (callBack != null) {
            this.whenComplete(new Complete<T>() {
                @Override
                public void accept(T value, SGException err) {
                    if (err != null) {
                        if (callBack.fail != null) {
                            callBack.fail.performClosure(err.getError());
                        }
                    } else {
                        if (callBack.success != null) {
                            callBack.success.performClosure();
                        }
                    }
                }
            });
        }
        return this;
    }

    // while a delegate finished
    public SGPromise<T> whenComplete(Complete<T> complete) {
        if (complete != null) {
            // Returns this, not a new promise. The wrapper logs anything complete throws instead
            // of passing it on.
            Complete<T> completion = (value, err) -> {
                try {
                    complete.accept(value, err);
                } catch (Throwable throwable) {
                    SGLog.error(TAG, "whenComplete err:");
                    throwable.printStackTrace();
                }
            };
            // Registered on both lists, but settling clears both lists, so at most one of these
            // two callbacks runs.
            addHandle(true, onFulfilledList, t -> {
                completion.accept(t, null);
            });
            addHandle(true, onRejectedList, e -> {
                completion.accept(null, e);
            });
        }
        return this;
    }

    public SGPromise<T> whenCompleteAsync(Complete<T> complete) {
        if (complete != null) {
            Complete<T> completion = (value, err) -> {
                try {
                    complete.accept(value, err);
                } catch (Throwable throwable) {
                    SGLog.error(TAG, "whenComplete err:");
                    throwable.printStackTrace();
                }
            };
            // Same as whenComplete, but the callbacks run on the thread pool.
            addHandle(false, onFulfilledList, t -> {
                completion.accept(t, null);
            });
            addHandle(false, onRejectedList, e -> {
                completion.accept(null, e);
            });
        }
        return this;
    }

    public SGPromise<T> whenFail(Callback<SGException> callback) {
        if (callback == null) {
            return this;
        }
        synchronized (object) {
            // A fulfilled promise can never fail, so there is nothing to register.
            if (this.state == State.Fulfilled) {
                return this;
            }
        }
        Callback<SGException> exec = (e) -> {
            try {
                callback.accept(e);
            } catch (Throwable throwable) {
                SGLog.error(TAG, "whenFail err:");
                throwable.printStackTrace();
            }
        };
        addHandle(true, onRejectedList, exec::accept);
        return this;
    }

    public SGPromise<T> whenSuccess(Callback<T> callback) {
        if (callback == null) {
            return this;
        }
        synchronized (object) {
            // A rejected promise can never succeed, so there is nothing to register.
            if (this.state == State.Rejected) {
                return this;
            }
        }
        Callback<T> exec = (e) -> {
            try {
                callback.accept(e);
            } catch (Throwable throwable) {
                SGLog.error(TAG, "whenSuccess err:");
                throwable.printStackTrace();
            }
        };
        addHandle(true, onFulfilledList, exec::accept);
        return this;
    }

     // copy一份当前promise
    public SGPromise<T> copy(){
        // The new promise takes the same value on the main looper, and a rejection passes through
        // because no onErr is given.
        return this.then(t -> t);
    }

    // 延时传递当前结果或异常
    public SGPromise<T> delay(int ms){
        // Both outcomes arrive ms later. A value is resolved again by a timer, while a rejection
        // passes through thenPromise and is caught by recoverPromise, which rejects again after
        // the same delay.
        return thenPromise(t -> {
            SGPromise<T> next = new SGPromise<>();
            SGTimer.setTimeout(()->{
                next.resolveValue(t);
            }, ms);
            return next;
        }).recoverPromise(e -> {
            SGPromise<T> next = new SGPromise<>();
            SGTimer.setTimeout(()->{
                next.rejectException(e);
            }, ms);
            return next;
        });
    }

    public void bindPromise(SGPromise<T> promise){
        // Forwards this promise's outcome to promise on the main looper; promise ignores it if it
        // has already settled.
        this.whenComplete(new Complete<T>() {
            @Override
            public void accept(T value, SGException error) {
                if(error!=null){
                    promise.rejectException(error);
                }else{
                    promise.resolveValue(value);
                }
            }
        });
    }

    /**
     * Pairs a callback with whether it is posted to the main looper or run on the pool.
     */
    private static class Item<I> {
        private final I callback;
        private final boolean isMain;

        private Item(boolean isMain, I callback) {
            this.callback = callback;
            this.isMain = isMain;
        }
    }

    public interface Executor<T> {
        void run(Callback<T> resolve, Callback<SGException> reject);
    }

    public interface Complete<T> {
        void accept(T value, SGException exp);
    }

    public interface Callback<T> {
        void accept(T value);
    }

    /**
     * An SGException thrown here is caught by the chaining methods and turned into a rejection of
     * the next promise.
     */
    public interface OnFulfilled<T, R> {
        R run(T value) throws SGException;
    }

    public interface OnRejected {
        void run(SGException error);
    }

    /**
     * Supplies the task promise that the tag-based chain and handle methods start and share.
     */
    public  interface CallbackHandle<T>{
        SGPromise<T> accept();
    }
}
