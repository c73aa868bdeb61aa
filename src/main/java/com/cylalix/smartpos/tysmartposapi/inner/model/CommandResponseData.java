/*
 * Wraps a status code and a result of any type that Parcel.writeValue can marshal, so one class
 * can return varied command outputs across a Parcel.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支持接收任意类型响应数据的命令执行结果
 */
public class CommandResponseData implements Parcelable {

    public static final Parcelable.Creator<CommandResponseData> CREATOR = new Parcelable.Creator<CommandResponseData>() {
        @Override
        public CommandResponseData createFromParcel(Parcel source) {
            // readValue needs a class loader to rebuild Parcelable or Serializable payloads; this
            // class's loader is used, so the payload type must be reachable from it.
            return new CommandResponseData(source.readInt(), source.readValue(CommandResponseData.class.getClassLoader()));
        }

        @Override
        public CommandResponseData[] newArray(int size) {
            return new CommandResponseData[size];
        }
    };

    private int statusCode;
    private Object data;

    public CommandResponseData() {

    }

    public CommandResponseData(int statusCode, Object data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        // writeValue records a type tag before the value, which lets readValue restore data
        // without knowing its class; an unsupported type makes writeValue throw.
        dest.writeValue(data);
    }
}
