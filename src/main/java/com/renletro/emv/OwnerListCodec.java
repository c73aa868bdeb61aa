package com.renletro.emv;

import java.util.ArrayList;
import java.util.List;

/**
 * Key owner lists as stored in the owner key files: the package names joined by ';'.
 */
public class OwnerListCodec {
    public static byte[] encode(List<Object> owners) {
        StringBuilder sb = new StringBuilder();
        for (Object o : owners) {
            if (sb.length() > 0) sb.append(';');
            sb.append(o);
        }
        return sb.toString().getBytes();
    }

    public static List<Object> decode(String data) {
        List<Object> list = new ArrayList<>();
        if (data == null || data.isEmpty()) return list;
        for (String s : data.split(";")) list.add(s);
        return list;
    }
}
