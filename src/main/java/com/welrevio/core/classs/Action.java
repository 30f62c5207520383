/*
 * Callback with no argument and no result, so a lambda fits it.
 */
package com.welrevio.core.classs;

/**
 * No-argument callback: a button was pressed, or a page or dialog closed.
 */
public interface Action {
    void onAction();
}
