package com.renletro.text;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text body made of "key=value" lines.
 */
public class TextDocument {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public TextDocument put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
