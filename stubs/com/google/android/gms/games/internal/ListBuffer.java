/*
 * Part of the Google Play Games services stand-in: the common body of its data buffers (PlayerBuffer,
 * AchievementBuffer, ...), a list that the caller walks and releases.
 */
package com.google.android.gms.games.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListBuffer<T> implements Iterable<T> {
    private final List<T> items;

    public ListBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
