package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for React Native's MapBuilder (see README). */
public class MapBuilder {
    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }
}
