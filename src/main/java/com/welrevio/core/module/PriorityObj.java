/*
 * Wraps a handle that produces a promise so it can be held as a Priority item and started later by
 * calling executeHandle.
 */
package com.welrevio.core.module;

import com.welrevio.core.tools.SGPromise;

public class PriorityObj {
    public interface Handle<T> {
        SGPromise<T> run();
    }

    public static class PromiseItem implements Priority {
        private final Handle<Void> handle;

        public PromiseItem(Handle<Void> handle) {
            this.handle = handle;
        }

        public SGPromise<Void> executeHandle() {
            return this.handle.run();
        }
    }
}
