package com.facebook.react.bridge;

/** Stand-in for React Native's WritableMap (see README). */
public class WritableMap extends ReadableMap {
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }
}
