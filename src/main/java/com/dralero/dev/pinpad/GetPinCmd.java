package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 软键盘输密的样式: 是否显示掩码、是否显示输入框、是否随机键盘
 */
public class GetPinCmd implements Parcelable {
	private boolean showMask;
	private boolean showInputBox;
	private boolean randomKeybord;

	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public void setShowInputBox(boolean showInputBox) {
		this.showInputBox = showInputBox;
	}

	public void setRandomKeybord(boolean randomKeybord) {
		this.randomKeybord = randomKeybord;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(showMask ? 1 : 0);
		dest.writeInt(showInputBox ? 1 : 0);
		dest.writeInt(randomKeybord ? 1 : 0);
	}
}
