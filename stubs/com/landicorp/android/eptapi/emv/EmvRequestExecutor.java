// Stand-in for com.landicorp.android.eptapi.emv.EmvRequestExecutor of Landi's ePTAPI SDK: reads a list of
// structures from a reply (a count, then each structure's bytes).
package com.landicorp.android.eptapi.emv;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

import java.util.ArrayList;
import java.util.List;

public class EmvRequestExecutor {
    public static <T extends BinaryData> List<T> getList(Parcel p, Class<T> type) {
        List<T> list = new ArrayList<>();
        getList(p, type, list);
        return list;
    }

    public static <T extends BinaryData> void getList(Parcel p, Class<T> type, List<T> list) {
        int n = p.readInt();
        for (int i = 0; i < n; i++) {
            try {
                T t = type.newInstance();
                t.fromBinary(p.createByteArray());
                list.add(t);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
