package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密码键盘版本信息 (服务返回的原始版本数据)
 */
public class PINPadVersion implements Parcelable {
	private byte[] data;

	public PINPadVersion(byte[] data) {
		this.data = data;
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
		dest.writeByteArray(data);
	}

	public static final Creator<PINPadVersion> CREATOR = new Creator<PINPadVersion>() {
		@Override
		public PINPadVersion createFromParcel(Parcel source) {
			return new PINPadVersion(source.createByteArray());
		}

		@Override
		public PINPadVersion[] newArray(int size) {
			return new PINPadVersion[size];
		}
	};
}
