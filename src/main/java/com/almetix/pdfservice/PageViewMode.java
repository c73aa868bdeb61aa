/*
 * Page viewing modes that travel through a Parcel as their integer format code, not their ordinal.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面查看模式
 */
public enum PageViewMode implements Parcelable{

	SINGLEH(0), // 单页横向查看
	VSCROLL(2); // 滚动查看

	PageViewMode(int f) {
		format = f;
	}
	int format = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(format);
	}
	/**
	 * Lookup table for createFromParcel; its order defines the index fallback.
	 */
	static PageViewMode [] modes = new PageViewMode[]{SINGLEH,VSCROLL};
	public static final Creator<PageViewMode> CREATOR = new Creator<PageViewMode>() {
		@Override
		public PageViewMode createFromParcel(Parcel source) {
			int value = source.readInt();
			// 按写入的format值查找对应的模式
			for (PageViewMode mode : modes) {
				if (mode.format == value) {
					return mode;
				}
			}
			// A value that matches no format falls back to an index into modes: 1 yields VSCROLL,
			// while 3 or -1 yields null.
			if (value >= 0 && value < modes.length) {
				return modes[value];
			}
			return null;
		}

		@Override
		public PageViewMode[] newArray(int size) {
			return new PageViewMode[size];
		}
	};
}
