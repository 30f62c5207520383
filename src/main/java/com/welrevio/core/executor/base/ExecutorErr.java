/*
 * Collects the failures raised while handlers run and merges them into one SGException. Callers
 * add each failure with addErr, then read errSize or firstErr, or call asException to get one
 * exception.
 */
package com.welrevio.core.executor.base;

import com.welrevio.core.SGException;
import com.welrevio.core.tools.SGLog;

import java.util.ArrayList;

public class ExecutorErr {
    private static final String TAG = "ExecutorErr";

    private final ArrayList<Throwable> errStack = new ArrayList<>();

    public void addErr(Throwable err) {
        errStack.add(err);
    }

    /**
     * A lone SGException is returned as is, keeping its type and trace. Otherwise the collected
     * messages are joined one per line, and the first error's string form is used when that text
     * is blank.
     */
    public SGException asException() {
        if (errStack.isEmpty()) {
            return new SGException("unknown error");
        }
        Throwable firstErr = firstErr();
        if (errStack.size() == 1 && firstErr instanceof SGException) {
            return (SGException) firstErr;
        }
        String stack = stack();
        if (stack.trim().isEmpty()) {
            stack = String.valueOf(firstErr);
        }
        return new SGException(stack);
    }

    public int errSize() {
        return errStack.size();
    }

    public Throwable firstErr() {
        if (errStack.isEmpty()) {
            return null;
        }
        return errStack.get(0);
    }

    public String stack() {
        StringBuilder stack = new StringBuilder();
        for (Throwable item : errStack) {
            // A getMessage override that throws is logged and skipped, so the other messages are
            // still joined.
            try {
                if (stack.length() > 0) {
                    stack.append('\n');
                }
                stack.append(item.getMessage());
            } catch (Throwable err) {
                SGLog.warn(TAG, "======== stack err =========\n" + err.getMessage());
            }
        }
        return stack.toString();
    }

    @Override
    public String toString() {
        return stack();
    }
}
