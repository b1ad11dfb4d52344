/*
 * Stand-in for Google Play Games services' AnnotatedData: a loaded value and whether it came from
 * a stale cache (never, in this in-memory stand-in).
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;
    private final boolean stale;

    public AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return stale;
    }
}
