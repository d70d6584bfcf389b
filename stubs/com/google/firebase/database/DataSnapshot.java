// Stand-in for Firebase Realtime Database's DataSnapshot: the value at one path at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A Map of the children, a Long, Double, String or Boolean, or null when nothing is there. */
    public Object getValue() {
        return value instanceof Map ? new TreeMap<>((Map<?, ?>) value) : value;
    }

    public <T> T getValue(Class<T> valueType) {
        return DatabaseReference.mapper.convertValue(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
