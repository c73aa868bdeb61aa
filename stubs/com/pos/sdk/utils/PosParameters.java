// Stand-in for com.pos.sdk.utils.PosParameters of the terminal's POS SDK: "key=value;key=value" parameter sets.
package com.pos.sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PosParameters {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public String flatten() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public void unflatten(String s) {
        map.clear();
        if (s == null) return;
        for (String kv : s.split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(kv.substring(0, i), kv.substring(i + 1));
        }
    }

    public String get(String key) {
        return map.get(key);
    }

    public int getInt(String key) {
        String v = map.get(key);
        return v == null ? -1 : Integer.parseInt(v);
    }

    public boolean getBoolean(String key) {
        return "true".equals(map.get(key));
    }

    public void set(String key, String value) {
        map.put(key, value);
    }

    public void set(String key, int value) {
        map.put(key, Integer.toString(value));
    }

    public void set(String key, boolean value) {
        map.put(key, Boolean.toString(value));
    }
}
