// Stand-in for com.landicorp.android.eptapi.utils.IntegerBuffer of Landi's ePTAPI SDK: an out-parameter holder.
package com.landicorp.android.eptapi.utils;

public class IntegerBuffer {
    private int data = 0;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
