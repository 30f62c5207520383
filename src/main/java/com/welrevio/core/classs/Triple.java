/*
 * Generic holder of three values fixed at construction and read through getX, getY and getZ; any
 * of them may be null.
 */
package com.welrevio.core.classs;

/**
 * Immutable triple.
 */
public class Triple<X, Y, Z> {
    private final X x;
    private final Y y;
    private final Z z;

    public Triple(X x, Y y, Z z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }

    public Z getZ() {
        return z;
    }
}
