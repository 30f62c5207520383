/*
 * Ordering and naming contract for executor items: priority ranks them and moduleName identifies
 * them.
 */
package com.welrevio.core.module;

/**
 * An item an SGBaseExecutor can order and look up. Items whose priority is zero or below are
 * skipped by every lookup and run, so the default is positive.
 */
public interface Priority {

    default Integer priority() {
        return 1;
    }

    /**
     * Defaults to the simple class name; an anonymous class, which has none, uses its full
     * binary name instead.
     */
    default String moduleName() {
        // For an anonymous class declared in Foo the simple name is empty, so the result is a
        // binary name such as Foo$1.
        String name = getClass().getSimpleName();
        if (name.isEmpty()) {
            name = getClass().getName();
        }
        return name;
    }
}
