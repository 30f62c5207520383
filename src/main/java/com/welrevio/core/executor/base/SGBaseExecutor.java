/*
 * Keeps a lock-guarded registry of Priority items and runs caller-supplied handlers over them,
 * either synchronously or through SGPromise. Only items whose priority() is above zero take part.
 * trimExecuteItems copies them out under the lock and orders the copy by ExecuteType, so handlers
 * run on a snapshot without holding the lock. executeAsync and executeSync copy their parameter,
 * can narrow the run to one module by name, and chain each item's result into the next call. The
 * EndType decides when a run stops and whether it ends with a value or an error.
 */
package com.welrevio.core.executor.base;

import com.welrevio.core.SGException;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

public class SGBaseExecutor<T extends Priority> {
    private static final String TAG = "SGBaseExecutor";

    public interface Handle<T> {
        void run(T item);
    }

    /**
     * Guards every read and write of executorList. Handlers are called outside it.
     */
    private final Object lock = new Object();

    /**
     * Registered items in registration order, with no two equal entries. Items whose priority() is
     * zero or below stay listed but are skipped by getItem, isEffective and every run.
     */
    private final ArrayList<T> executorList = new ArrayList<>();

    /**
     * A missing handle resolves to the default value. Otherwise empty input resolves to the
     * default under All and AllSuccess and rejects under any other end type. Concurrency starts
     * every item at once, each handle getting the same starting value, and counter holds how many
     * have not finished. Any other type runs the items one by one through executeAsyncItems.
     */
    private <V> SGPromise<V> executeAsyncHandle(ArrayList<T> items, AsyncParam<T, V> param) {
        V defaultValue = param.getDefaultValue();
        ExecuteType type = param.getType();
        EndType endType = param.getEndType();
        AsyncParam.Handle<T, V> handle = param.getHandle();
        if (null == handle) {
            return SGPromise.resolve(defaultValue);
        }
        if (items.isEmpty()) {
            if (endType == EndType.All || endType == EndType.AllSuccess) {
                return SGPromise.resolve(defaultValue);
            }
            return SGPromise.reject(new SGException("no executable objects"));
        }
        if (type == ExecuteType.Concurrency) {
            return new SGPromise<>((resolve, reject) -> {
                AtomicInteger counter = new AtomicInteger(items.size());
                ExecutorErr err = new ExecutorErr();
                for (T item : items) {
                    SGPromise.resolve(item)
                            .thenPromise(i -> handle.run(i, defaultValue))
                            .whenComplete((obj, e) -> {
                                if (e != null) {
                                    err.addErr(e);
                                }
                                counter.getAndDecrement();
                                switch (endType) {
                                    // One forwards each completion's value or error straight to
                                    // resolve or reject.
                                    case One:
                                        if (e != null) {
                                            reject.accept(e);
                                        } else {
                                            resolve.accept(obj);
                                        }
                                        break;
                                    // A failure rejects with all collected errors only when it is
                                    // the last item to finish.
                                    case SuccessAnyOne:
                                        if (e == null) {
                                            resolve.accept(obj);
                                        } else if (counter.get() <= 0) {
                                            reject.accept(err.asException());
                                        }
                                        break;
                                    // FailAnyOne resolves with the starting value on a failure,
                                    // and rejects only when the last item to finish succeeded.
                                    case FailAnyOne:
                                        if (e != null) {
                                            resolve.accept(defaultValue);
                                        } else if (counter.get() <= 0) {
                                            reject.accept(new SGException("all execute successful"));
                                        }
                                        break;
                                    // AllSuccess rejects with the failing item's own error, and
                                    // resolves with the starting value once the last item
                                    // succeeds.
                                    case AllSuccess:
                                        if (e != null) {
                                            reject.accept(e);
                                        } else if (counter.get() <= 0) {
                                            resolve.accept(defaultValue);
                                        }
                                        break;
                                    // All waits for the last completion. It rejects with the
                                    // combined errors if any item failed; otherwise it resolves
                                    // with the starting value, so item results are not returned.
                                    case All:
                                        if (counter.get() <= 0) {
                                            if (err.errSize() > 0) {
                                                reject.accept(err.asException());
                                            } else {
                                                resolve.accept(defaultValue);
                                            }
                                        }
                                        break;
                                }
                            });
                }
            });
        }
        return executeAsyncItems(items, param, new ExecutorErr());
    }

    /**
     * Removes and runs the head of items, so items must be non-empty and is used up as the run
     * goes on; err is shared by every step. Each success is stored with setDefaultValue and read
     * back from param by the next step. With items A, B, C, a start value of 0 and a handle
     * resolving its input plus 1: A gets 0, B gets 1, C gets 2, and All resolves with 3.
     */
    private <V> SGPromise<V> executeAsyncItems(ArrayList<T> items, AsyncParam<T, V> param, ExecutorErr err) {
        V defaultValue = param.getDefaultValue();
        EndType endType = param.getEndType();
        AsyncParam.Handle<T, V> handle = param.getHandle();
        return new SGPromise<>((resolve, reject) -> {
            T item = items.remove(0);
            SGPromise.resolve(item).thenPromise(i -> handle.run(i, defaultValue)).whenComplete((resultResolve, resultReject) -> {
                // One and SuccessAnyOne stop with this result. Other end types go on to the last
                // item; there FailAnyOne rejects because nothing failed, any earlier failure
                // rejects with the combined errors, and otherwise the last result is resolved.
                if (resultReject == null) {
                    param.setDefaultValue(resultResolve);
                    switch (endType) {
                        case One:
                        case SuccessAnyOne:
                            resolve.accept(resultResolve);
                            break;
                        default:
                            if (items.isEmpty()) {
                                if (endType == EndType.FailAnyOne) {
                                    reject.accept(new SGException("all execute successful"));
                                } else if (err.errSize() > 0) {
                                    reject.accept(err.asException());
                                } else {
                                    resolve.accept(resultResolve);
                                }
                            } else {
                                // The outer promise settles only when the remaining chain does.
                                executeAsyncItems(items, param, err).whenComplete((v, e) -> {
                                    if (e != null) {
                                        reject.accept(e);
                                    } else {
                                        resolve.accept(v);
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    // One and AllSuccess reject with this error, and FailAnyOne resolves with the
                    // value this step was given. All and SuccessAnyOne move on to the next item
                    // and, after the last one, reject with every collected error.
                    err.addErr(resultReject);
                    switch (endType) {
                        case One:
                        case AllSuccess:
                            reject.accept(resultReject);
                            break;
                        case FailAnyOne:
                            resolve.accept(defaultValue);
                            break;
                        default:
                            if (items.isEmpty()) {
                                reject.accept(err.asException());
                            } else {
                                executeAsyncItems(items, param, err).whenComplete((v, e) -> {
                                    if (e != null) {
                                        reject.accept(e);
                                    } else {
                                        resolve.accept(v);
                                    }
                                });
                            }
                            break;
                    }
                }
            });
        });
    }

    /**
     * Runs the items in order on the calling thread, passing each result to the next call. One and
     * SuccessAnyOne return the first success. A thrown exception is rethrown under One, AllSuccess
     * and All, and under FailAnyOne it returns the value so far; under SuccessAnyOne it is
     * skipped. A finished loop returns the latest value, including when every item failed under
     * SuccessAnyOne.
     */
    private <V> V executeSyncHandle(ArrayList<T> items, SyncParam<T, V> param) throws SGException {
        V defaultValue = param.getDefaultValue();
        EndType endType = param.getEndType();
        SyncParam.Handle<T, V> handle = param.getHandle();
        if (null == handle) {
            return defaultValue;
        }
        if (items.isEmpty()) {
            if (endType == EndType.All || endType == EndType.AllSuccess) {
                return defaultValue;
            }
            throw new SGException("no executable objects");
        }
        int i = 0;
        while (i < items.size()) {
            try {
                defaultValue = handle.run(items.get(i), defaultValue);
                if (endType == EndType.SuccessAnyOne) {
                    return defaultValue;
                }
                if (endType == EndType.One) {
                    return defaultValue;
                }
            } catch (Exception e) {
                if (endType == EndType.One || endType == EndType.AllSuccess || endType == EndType.All) {
                    throw e;
                }
                if (endType == EndType.FailAnyOne) {
                    return defaultValue;
                }
            }
            ++i;
        }
        return defaultValue;
    }

    /**
     * Sort
     *
     * @param type Type
     * @return new List
     */
    private ArrayList<T> trimExecuteItems(ExecuteType type) {
        // ChainSequence sorts by ascending priority, ChainFlashback by descending priority,
        // RegisterFlashback reverses registration order, Random shuffles, and other types keep
        // registration order. The sort is stable, so for A=2, B=5, C=0, D=1, ChainSequence gives
        // D, A, B and drops C.
        ArrayList<T> items = new ArrayList<>();
        synchronized (lock) {
            T item;
            for (int i = 0; i < executorList.size(); i += 1) {
                item = executorList.get(i);
                if (item.priority() > 0) {
                    items.add(item);
                }
            }
        }
        switch (type) {
            case Random:
                Collections.shuffle(items);
                break;
            case ChainSequence:
                Collections.sort(items, new Comparator<Priority>() {
                    @Override
                    public int compare(Priority o1, Priority o2) {
                        return Integer.compare(o1.priority(), o2.priority());
                    }
                });
                break;
            case ChainFlashback:
                Collections.sort(items, new Comparator<Priority>() {
                    @Override
                    public int compare(Priority o1, Priority o2) {
                        return Integer.compare(o2.priority(), o1.priority());
                    }
                });
                break;
            case RegisterFlashback:
                Collections.reverse(items);
                break;
        }
        return items;
    }

    public void clear() {
        synchronized (lock) {
            executorList.clear();
        }
    }

    public void executeAllSync(Handle<T> handle) {
        // Each handler's exception is logged with the item's module name and swallowed, so the
        // remaining items still run.
        ArrayList<T> items = trimExecuteItems(ExecuteType.ChainFlashback);
        for (T item : items) {
            try {
                handle.run(item);
            } catch (Exception e) {
                SGLog.error("BaseExecutor", "SyncExecuteAll catch item:" + item.moduleName());
                SGLog.error("BaseExecutor", "SyncExecuteAll catch err:" + e.getMessage());
            }
        }
    }

    public <V> SGPromise<V> executeAsync(AsyncParam<T, V> param) {
        // The copy, not param, receives the chained setDefaultValue calls during the run.
        AsyncParam<T, V> copy = param.copy();
        String moduleName = param.getModuleName();
        // A module name narrows the run to that item. If the item is missing or inactive the list
        // is empty, so All and AllSuccess resolve with the default and the other end types reject.
        if (null != moduleName) {
            T item = getItem(new GetItemParam(moduleName));
            ArrayList<T> items = new ArrayList<>();
            if (null != item) {
                items.add(item);
            }
            return executeAsyncHandle(items, copy);
        }
        // The snapshot is taken at call time, and the run starts in a continuation of an already
        // resolved promise.
        ArrayList<T> items = trimExecuteItems(param.getType());
        return SGPromise.resolve(null).thenPromise(o -> executeAsyncHandle(items, copy));
    }

    public SGPromise<Void> executeConcurrencyAll(Handle<T> handle) {
        // A thrown Exception becomes a rejected promise, so All collects it and rejects with the
        // combined errors after every item has run.
        return executeAsync(new AsyncParam<T, Void>(ExecuteType.Concurrency)
                .setEndType(EndType.All)
                .setHandle(new AsyncParam.Handle<T, Void>() {
                    @Override
                    public SGPromise<Void> run(T item, Void lastValue) {
                        try {
                            handle.run(item);
                        } catch (Exception e) {
                            return SGPromise.reject(new SGException(e));
                        }
                        return SGPromise.resolve(null);
                    }
                }));
    }

    public <V> V executeSync(SyncParam<T, V> param) throws SGException {
        // Same name narrowing as executeAsync; a missing or inactive module leaves an empty list.
        SyncParam<T, V> copy = param.copy();
        final String moduleName = param.getModuleName();
        if (null != moduleName) {
            T item = getItem(new GetItemParam(moduleName));
            ArrayList<T> items = new ArrayList<>();
            if (null != item) {
                items.add(item);
            }
            return executeSyncHandle(items, copy);
        }
        return executeSyncHandle(trimExecuteItems(param.getType()), copy);
    }

    /**
     * execute sync and covering exceptions
     *
     * @param param        param
     * @param defaultValue exception default value
     * @return result
     */
    public <V> V executeSync(SyncParam<T, V> param, V defaultValue) {
        // Only SGException becomes defaultValue; unchecked exceptions rethrown from a handle still
        // propagate.
        try {
            return executeSync(param);
        } catch (SGException ignored) {
            return defaultValue;
        }
    }

    public String[] getAllRegisterModuleName() {
        // The handle appends each module name to the same list it returns, so the chained value
        // becomes the full list.
        SyncParam<T, ArrayList<String>> param = new SyncParam<T, ArrayList<String>>(EndType.All)
                        .setDefaultValue(new ArrayList<>())
                        .setHandle(((item, lastValue) -> {
                            lastValue.add(item.moduleName());
                            return lastValue;
                        }));
        try {
            return executeSync(param).toArray(new String[0]);
        } catch (SGException e) {
            return new String[0];
        }
    }

    public T getItem(ExecuteType type) {
        T item = null;
        synchronized (lock) {
            // RegisterSequence and Concurrency return the first active item in registration order,
            // and RegisterFlashback returns the last. If none is active, both fall through and
            // return null.
            if (type == ExecuteType.RegisterSequence || type == ExecuteType.Concurrency) {
                for (int i = 0; i < executorList.size(); i++) {
                    T current = executorList.get(i);
                    if (current.priority() > 0) {
                        return current;
                    }
                }
            } else if (type == ExecuteType.RegisterFlashback) {
                for (int i = executorList.size() - 1; i >= 0; i--) {
                    T current = executorList.get(i);
                    if (current.priority() > 0) {
                        return current;
                    }
                }
            }
            if (type == ExecuteType.Random) {
                // Each active item replaces the current choice when SGTools.getRandomInt(1, count)
                // returns 1, where count is the number of active items seen so far.
                int count = 0;
                for (int i = 0; i < executorList.size(); i++) {
                    T current = executorList.get(i);
                    if (current.priority() > 0) {
                        count++;
                        if (SGTools.getRandomInt(1, count) == 1) {
                            item = current;
                        }
                    }
                }
            } else if (type == ExecuteType.ChainFlashback) {
                // Only a strictly greater priority replaces the choice, so the earliest highest
                // item wins. Starting from 0 means inactive items are never chosen.
                int maxPriority = 0;
                for (int i = 0; i < executorList.size(); i++) {
                    T current = executorList.get(i);
                    int currentPriority = current.priority();
                    if (currentPriority > maxPriority) {
                        maxPriority = currentPriority;
                        item = current;
                    }
                }
            } else if (type == ExecuteType.ChainSequence) {
                // Keeps the earliest lowest positive priority: for priorities 3, 1, 1 it picks the
                // second item, while ChainFlashback picks the first.
                int minPriority = Integer.MAX_VALUE;
                for (int i = 0; i < executorList.size(); i++) {
                    T current = executorList.get(i);
                    int currentPriority = current.priority();
                    if (currentPriority > 0) {
                        if (null == item || currentPriority < minPriority) {
                            minPriority = currentPriority;
                            item = current;
                        }
                    }
                }
            }
        }
        return item;
    }

    public T getItem(GetItemParam param) {
        // A module name takes precedence over the type.
        String moduleName = param.getModuleName();
        if (null != moduleName) {
            return getItem(moduleName);
        }
        return getItem(param.getType());
    }

    public T getItem(String moduleName) {
        if (null == moduleName) {
            return null;
        }
        synchronized (lock) {
            for (T item : executorList) {
                // An inactive item with the same name is passed over, and the search goes on.
                if (moduleName.equals(item.moduleName())) {
                    if (item.priority() > 0) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public SGPromise<T> getItemAsync(ExecuteType type) {
        // A null lookup becomes a rejected promise.
        T item = getItem(type);
        if (null == item) {
            return SGPromise.reject(new SGException("no executable objects"));
        }
        return SGPromise.resolve(item);
    }

    public SGPromise<T> getItemAsync(GetItemParam param) {
        T item = getItem(param);
        if (null == item) {
            return SGPromise.reject(new SGException("no executable objects"));
        }
        return SGPromise.resolve(item);
    }

    public SGPromise<T> getItemAsync(String moduleName) {
        T item = getItem(moduleName);
        if (null == item) {
            return SGPromise.reject(new SGException("no executable objects"));
        }
        return SGPromise.resolve(item);
    }

    public boolean isEffective() {
        // Unlike isEmpty, inactive items do not count here.
        synchronized (lock) {
            for (T item : executorList) {
                if (item.priority() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return executorList.isEmpty();
        }
    }

    public boolean isRegister(T target) {
        if (null == target) {
            return false;
        }
        synchronized (lock) {
            return executorList.contains(target);
        }
    }

    public void register(T target) {
        if (null == target) {
            return;
        }
        synchronized (lock) {
            // Membership uses equals, so an equal item registered again is ignored and the first
            // entry keeps its position.
            if (executorList.contains(target)) {
                return;
            }
            executorList.add(target);
        }
    }

    public void unRegister(T target) {
        if (null == target) {
            return;
        }
        synchronized (lock) {
            executorList.remove(target);
        }
    }
}
