/*
 * Settings are read back through the getters. copy gives a separate object with the same field
 * values, so changing the copy's order or end type leaves the original as it was.
 */
package com.welrevio.core.executor.base;

import com.welrevio.core.tools.SGPromise;

/**
 * Describes one SGBaseExecutor.executeAsync run over items of type T producing V. Without
 * settings it runs the highest-priority item only (ChainFlashback, One). The setters return this
 * so a param can be built in one expression.
 */
public class AsyncParam<T, V> {

    /**
     * The work done for each item. The outcome of the returned promise is what the end type counts
     * as that item's success or failure.
     */
    public interface Handle<T, V> {
        /**
         * @param item      the item being visited
         * @param lastValue the default value, or in a sequential run the previous success
         */
        SGPromise<V> run(T item, V lastValue);
    }

    private ExecuteType type = ExecuteType.ChainFlashback;
    private EndType endType = EndType.One;
    /**
     * Null until setDefaultValue is called.
     */
    private V defaultValue;
    private Handle<T, V> handle;
    /**
     * When set, only the enabled item with this module name runs.
     */
    private String moduleName;

    public AsyncParam() {
    }

    /**
     * Each constructor sets one field and leaves the rest at their defaults. A null type here
     * keeps ChainFlashback.
     */
    public AsyncParam(ExecuteType type) {
        setType(type);
    }

    public AsyncParam(EndType endType) {
        setEndType(endType);
    }

    public AsyncParam(Handle<T, V> handle) {
        this.handle = handle;
    }

    /**
     * A null type keeps the current one, so the executor's switches never see null.
     */
    public AsyncParam<T, V> setType(ExecuteType type) {
        if (type != null) {
            this.type = type;
        }
        return this;
    }

    /**
     * A null end type keeps the current one.
     */
    public AsyncParam<T, V> setEndType(EndType endType) {
        if (endType != null) {
            this.endType = endType;
        }
        return this;
    }

    /**
     * Unlike setType, null is stored as given, since null is also the unset state.
     */
    public AsyncParam<T, V> setDefaultValue(V defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public AsyncParam<T, V> setHandle(Handle<T, V> handle) {
        this.handle = handle;
        return this;
    }

    public ExecuteType getType() {
        return type;
    }

    public EndType getEndType() {
        return endType;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    public Handle<T, V> getHandle() {
        return handle;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Shallow copy: the default value object itself is shared, not cloned.
     */
    public AsyncParam<T, V> copy() {
        AsyncParam<T, V> copy = new AsyncParam<>();
        copy.type = this.type;
        copy.endType = this.endType;
        copy.defaultValue = this.defaultValue;
        // The handle object is shared between the two params as well.
        copy.handle = this.handle;
        copy.moduleName = this.moduleName;
        return copy;
    }
}
