package com.welrevio.core.executor.base;

/**
 * When an executor run ends and with what outcome. SGBaseExecutor documents the exact rules for
 * the sequential, concurrent and sync runs.
 */
public enum EndType {
    /**
     * Ends with the first item's outcome.
     */
    One,
    /**
     * Ends at the first success; fails only when every item failed.
     */
    SuccessAnyOne,
    /**
     * Ends at the first failure, which counts as the result; fails when every item succeeded.
     */
    FailAnyOne,
    /**
     * Fails at the first failure; succeeds when every item succeeded.
     */
    AllSuccess,
    /**
     * Runs every item, then fails if any of them failed.
     */
    All
}
