package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for React Native's ReadableMap (see README). */
public class ReadableMap {
    protected final Map<String, Object> mValues = new HashMap<>();

    public int getInt(String name) {
        return ((Number) mValues.get(name)).intValue();
    }

    public boolean getBoolean(String name) {
        return (Boolean) mValues.get(name);
    }

    public String getString(String name) {
        return (String) mValues.get(name);
    }
}
