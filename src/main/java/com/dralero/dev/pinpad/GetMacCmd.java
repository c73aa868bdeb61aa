package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 计算 MAC 的指令: MAK 索引和待计算数据
 */
public class GetMacCmd implements Parcelable {
	private int keyId;
	private byte[] data;

	public GetMacCmd(int keyId, byte[] data) {
		this.keyId = keyId;
		this.data = data;
	}

	public int getKeyId() {
		return keyId;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(keyId);
		dest.writeByteArray(data);
	}
}
