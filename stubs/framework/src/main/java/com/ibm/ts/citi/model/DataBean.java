/*
 * Stand-in for the host application's DataBean (com.ibm.ts.citi.model), which is not part of
 * this repository: a key holding an ordered list of values, read by index.
 */
package com.ibm.ts.citi.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class DataBean {

    private final Map<String, Vector<Object>> values = new LinkedHashMap<String, Vector<Object>>();

    /** Appends a value to the key's list, creating the key. */
    public synchronized void addValue(String key, Object value) {
        valuesOf(key).add(value);
    }

    /** Sets the value at index, creating the key or appending where the list is shorter. */
    public synchronized void setValue(String key, int index, Object value) {
        Vector<Object> list = valuesOf(key);
        if (index < list.size()) {
            list.set(index, value);
        } else {
            list.add(value);
        }
    }

    /** The key's list, created empty for a new key. */
    private Vector<Object> valuesOf(String key) {
        Vector<Object> list = values.get(key);
        if (list == null) {
            list = new Vector<Object>();
            values.put(key, list);
        }
        return list;
    }

    /** The value at index, or null for a missing key or index. */
    public synchronized Object getValue(String key, int index) {
        Vector<Object> list = values.get(key);
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public String getStringValue(String key, int index) {
        Object value = getValue(key, index);
        return value == null ? null : String.valueOf(value);
    }

    public int getIntegerValue(String key, int index) {
        Object value = getValue(key, index);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    /** A copy of all values of the key, or null for a missing key. */
    @SuppressWarnings("rawtypes")
    public synchronized Vector getAllValues(String key) {
        Vector<Object> list = values.get(key);
        return list == null ? null : new Vector<Object>(list);
    }

    public synchronized int size(String key) {
        Vector<Object> list = values.get(key);
        return list == null ? 0 : list.size();
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    /** Copies every key of the other bean into this one, replacing the values of a key both hold. */
    public void merge(DataBean other) {
        if (other == null || other == this) {
            return;
        }
        Map<String, Vector<Object>> copy = new LinkedHashMap<String, Vector<Object>>();
        synchronized (other) {
            for (Map.Entry<String, Vector<Object>> e : other.values.entrySet()) {
                copy.put(e.getKey(), new Vector<Object>(e.getValue()));
            }
        }
        synchronized (this) {
            values.putAll(copy);
        }
    }

    /** The keys in the order they were first set. */
    public synchronized Iterable<String> keys() {
        return new Vector<String>(values.keySet());
    }
}
