package com.renletro.text;

public class TextParser {
    public static TextDocument parse(String text) {
        TextDocument doc = new TextDocument();
        if (text != null) {
            for (String line : text.split("\n")) {
                int i = line.indexOf('=');
                if (i > 0) {
                    doc.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
        }
        return doc;
    }
}
