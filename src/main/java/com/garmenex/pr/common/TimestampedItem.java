/*
 * Immutable, serializable pair of a long timestamp and an item; two pairs are equal when both the
 * timestamp and the item are equal.
 */
package com.garmenex.pr.common;

import com.hazelcast.jet.impl.util.Util;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class TimestampedItem<T> implements Serializable {

    private final long timestamp;
    private final T item;

    public TimestampedItem(long timestamp, @Nonnull T item) {
        this.timestamp = timestamp;
        this.item = item;
    }

    public long timestamp() {
        return timestamp;
    }

    public T item() {
        return item;
    }

    @Override
    public int hashCode() {
        int hc = 17;
        // For example, timestamp 5 with a null item gives 73*(73*17+5)+0 = 90958, since
        // Objects.hashCode(null) is 0.
        hc = 73 * hc + Long.hashCode(this.timestamp);
        hc = 73 * hc + Objects.hashCode(this.item);
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        final TimestampedItem that;
        return this == obj
                || obj instanceof TimestampedItem
                && this.timestamp == (that = (TimestampedItem) obj).timestamp
                && Objects.equals(this.item, that.item);
    }

    @Override
    public String toString() {
        // The timestamp is shown through Hazelcast Jet's Util.toLocalTime, and the item through
        // its own toString inside quotes.
        return "{ts=" + Util.toLocalTime(timestamp) + ", value='" + item + "'}";
    }

    /**
     * Wraps a window result in a {@code TimestampedItem} whose
     * {@code timestamp} is the end timestamp of the window.
     */
    public static <V> TimestampedItem<V> fromWindowResult(
            long winStart, long winEnd, @Nonnull V value
    ) {
        // For winStart 1000 and winEnd 2000, the result's timestamp() is 2000.
        return new TimestampedItem<>(winEnd, value);
    }
}
