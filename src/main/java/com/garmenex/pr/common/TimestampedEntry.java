package com.garmenex.pr.common;

import com.hazelcast.jet.impl.util.Util;

import java.io.Serializable;

/**
 * An immutable timestamp/key/value triple passed between processors, usually wrapped in a
 * JetEvent whose timestamp is the same value. It travels through Jet, so key and value must be
 * serializable too.
 */
public final class TimestampedEntry<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long timestamp;
    private final K key;
    private final V value;

    public TimestampedEntry(long timestamp, K key, V value) {
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{ts=" + Util.toLocalTime(timestamp) + ", key='" + key + "', value='" + value + "'}";
    }
}
