package com.torrevan.baselib.io.google.gson.b;

import java.util.LinkedHashMap;

/** The shaded name of Gson's insertion-ordered string map. */
public final class j<V> extends LinkedHashMap<String, V> {

    /** Same as put. */
    public V a(String key, V value) {
        return put(key, value);
    }
}
