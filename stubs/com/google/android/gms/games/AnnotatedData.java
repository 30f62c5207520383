// Stand-in for Google Play Games Services v2's AnnotatedData (play-services-games-v2 is not served).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    /**
     * No isStale here, unlike Play Games' AnnotatedData.
     */
    public T get() {
        return data;
    }
}
