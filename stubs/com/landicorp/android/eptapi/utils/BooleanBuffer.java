// Stand-in for com.landicorp.android.eptapi.utils.BooleanBuffer of Landi's ePTAPI SDK: an out-parameter holder.
package com.landicorp.android.eptapi.utils;

public class BooleanBuffer {
    private boolean data = false;

    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
