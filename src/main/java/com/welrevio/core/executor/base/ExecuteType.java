package com.welrevio.core.executor.base;

/**
 * The order in which an executor visits its enabled items.
 */
public enum ExecuteType {
    /**
     * Shuffled.
     */
    Random,
    /**
     * Ascending priority.
     */
    ChainSequence,
    /**
     * Descending priority, so the highest priority comes first.
     */
    ChainFlashback,
    /**
     * Registration order.
     */
    RegisterSequence,
    /**
     * Reverse registration order.
     */
    RegisterFlashback,
    /**
     * Every item starts at once, in registration order (async runs only).
     */
    Concurrency
}
