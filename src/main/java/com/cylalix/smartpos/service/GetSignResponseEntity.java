/*
 * Carries the result of a signature step across an Android Parcel: a sign count, a button ID, a
 * string code naming the pressed button, and a needLoop flag. The no-argument constructor sets
 * zero and empty defaults. CREATOR rebuilds an instance by starting from those defaults and
 * applying the setters in the same order that writeToParcel writes the fields.
 */
package com.cylalix.smartpos.service;

import android.os.Parcel;
import android.os.Parcelable;

public class GetSignResponseEntity implements Parcelable {
	
	/**
	 * 签名次数
	 */
	private int signCount;
	/**
	 * 按钮类型 0无，
	 */
	private int buttonID;
	/**
	 * 表示被按下的是哪个按钮，按钮序号和类型相同， 01表示第一个取消， 02表示第一个确认， 11表示第二个取消，
	 */
	private String resCode;
	/**
	 * 签名次数大于等于两次（双屏支付完成，会出现多次签名，第二次签名信息交由主机确认是否要对交易做回滚的结果）
	 */
	private int needLoop;
	
	/**
	 * A freshly built instance has an empty, non-null resCode and zero in every int field.
	 */
	public GetSignResponseEntity() {
		super();
		this.signCount = 0;
		this.buttonID = 0;
		this.resCode = "";
		this.needLoop =  0;
	}

	@Override
	public int describeContents() {
		// Returning 0 reports no special contents, such as file descriptors, in the parcel.
		return 0;
	}
	
	/**
	 * 获得按钮ID
	 * @return 按钮类型 0无
	 */
	public int getButtonID() {
		return buttonID;
	}

	/**
	 * 获得签名次数大于等于两次标记
	 * @return 签名次数大于等于两次（双屏支付完成，会出现多次签名，第二次签名信息交由主机确认是否要对交易做回滚的结果）
	 */
	public int getNeedLoop() {
		return needLoop;
	}

	/**
	 * 获得按钮代码
	 * @return 表示被按下的是哪个按钮，按钮序号和类型相同， 01表示第一个取消， 02表示第一个确认， 11表示第二个取消，
	 */
	public String getResCode() {
		return resCode;
	}

	/**
	 * 获得签名次数
	 * @return 签名次数
	 */
	public int getSignCount() {
		return signCount;
	}

	
	/**
	 * 设置按钮ID
	 * @param buttonID 按钮类型 0无
	 */
	public void setButtonID(int buttonID) {
		this.buttonID = buttonID;
	}

	/**
	 * 设置签名次数大于等于两次标记
	 * @param needLoop 签名次数大于等于两次（双屏支付完成，会出现多次签名，第二次签名信息交由主机确认是否要对交易做回滚的结果）
	 */
	public void setNeedLoop(int needLoop) {
		this.needLoop = needLoop;
	}

	/**
	 * 设置按钮代码
	 * @param resCode 表示被按下的是哪个按钮，按钮序号和类型相同， 01表示第一个取消， 02表示第一个确认， 11表示第二个取消，
	 */
	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	/**
	 * 设置签名次数
	 * @param signCount 签名次数
	 */
	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	/**
	 * The write order (int, int, String, int) must match the reads in createFromParcel. Reordering
	 * either side shifts every later value into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(signCount);
		dest.writeInt(buttonID);
		dest.writeString(resCode);
		dest.writeInt(needLoop);
	}
	
	public final static Parcelable.Creator<GetSignResponseEntity> CREATOR = new Parcelable.Creator<GetSignResponseEntity>() {

		@Override
		public GetSignResponseEntity createFromParcel(Parcel source) {
			// Starts from the defaulted instance and then overwrites each field from the parcel.
			GetSignResponseEntity entity = new  GetSignResponseEntity();
			entity.setSignCount(source.readInt());
			entity.setButtonID(source.readInt());
			// If null was written, readString returns null here and replaces the empty default.
			entity.setResCode(source.readString());
			entity.setNeedLoop(source.readInt());
			return entity;
		}

		@Override
		public GetSignResponseEntity[] newArray(int size) {
			return new GetSignResponseEntity[size];
		}
		
	};
	

}
