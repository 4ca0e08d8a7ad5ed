// Stand-in for the React Native bridge's result map (the host app's): a working map of the
// values a module puts, with getters so the host example and tests can read the results.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    public double getDouble(String key) {
        return ((Number) values.get(key)).doubleValue();
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
