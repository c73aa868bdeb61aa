// Stand-in for com.landicorp.android.eptapi.emv.process.data.GroupParameter of Landi's ePTAPI SDK (written into a request).
package com.landicorp.android.eptapi.emv.process.data;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

public class GroupParameter extends BinaryData {
    public void writeToParcel(Parcel p) {
        p.writeByteArray(toBinary());
    }
}
