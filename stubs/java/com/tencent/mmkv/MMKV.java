/*
 * Stand-in for MMKV, whose native library is built for Android's libc and cannot load on the
 * JVM: one key-value store for the process.
 */
package com.tencent.mmkv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {

    private static final MMKV DEFAULT = new MMKV();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Works with no MMKV.initialize() call, unlike MMKV, which throws from defaultMMKV() until
     * initialize() has been made.
     */
    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean encode(String key, boolean value) {
        values.put(key, value);
        return true;
    }

    public boolean encode(String key, int value) {
        values.put(key, value);
        return true;
    }

    public boolean encode(String key, long value) {
        values.put(key, value);
        return true;
    }

    public void clearAll() {
        values.clear();
    }
}
