/*
 * A LinkedHashMap that keeps at most maxItemCount entries, evicting the eldest after any insert
 * that pushes the size past that limit.
 */
package com.alipay.mobile.quinox.framemonitor.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * bounded hash map
 */
public final class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    public final int maxItemCount;

    /**
     * constructor with size
     */
    public BoundedLinkedHashMap(int maxItemCount) {
        // Sizes the backing table for the full bound up front.
        this(maxItemCount, maxItemCount);
    }

    /**
     * constructor with size and initial capacity
     */
    public BoundedLinkedHashMap(int maxItemCount, int initialCapacity) {
        super(initialCapacity);
        // A negative bound is rejected, and so is an initial capacity larger than the bound.
        if (maxItemCount < 0 || initialCapacity > maxItemCount) {
            throw new IllegalArgumentException("maxItemCount = " + maxItemCount
                    + ", initialCapacity = " + initialCapacity);
        }
        this.maxItemCount = maxItemCount;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Uses the default insertion order, so the first-inserted entry is dropped, not the least
        // recently read one.
        return size() > maxItemCount;
    }
}
