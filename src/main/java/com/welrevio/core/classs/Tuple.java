/*
 * Generic holder of two values fixed at construction; SGPayActivity uses it for icon and label
 * pairs.
 */
package com.welrevio.core.classs;

/**
 * Immutable pair.
 */
public class Tuple<X, Y> {
    private final X x;
    private final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }
}
