package com.cylalix.smartpos.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息
 */
public class DeviceInfo implements Parcelable {

	/**
	 * 状态码
	 */
	private int statusCode;
	/**
	 * 设备SN序列号
	 */
	private String sn;
	/**
	 * batch_number 批次号
	 */
	private String batchNum;
	/**
	 * flowNum
	 */
	private String flowNum;
	/**
	 * 商户号
	 */
	private String merchantNum;
	/**
	 * 终端号
	 */
	private String terminalNum;

	/**
	 * 默认构造方法
	 */
	public DeviceInfo() {
		// statusCode stays 0 and all five strings stay null until set.
		super();
	}

	/**
	 * 构造方法
	 * @param statusCode 状态码
	 * @param sn 设备SN序列号
	 * @param batchNum batch_number 批次号
	 * @param flowNum flowNum
	 * @param merchantNum 商户号
	 * @param terminalNum 终端号
	 */
	public DeviceInfo(int statusCode, String sn, String batchNum, String flowNum, String merchantNum, String terminalNum) {
		super();
		this.statusCode = statusCode;
		this.sn = sn;
		this.batchNum = batchNum;
		this.flowNum = flowNum;
		this.merchantNum = merchantNum;
		this.terminalNum = terminalNum;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * 获得批次号
	 * @return batch_number 批次号
	 */
	public String getBatchNum() {
		return batchNum;
	}

	/**
	 * 获得flowNum
	 * @return flowNum
	 */
	public String getFlowNum() {
		return flowNum;
	}

	/**
	 * 获得商户号
	 * @return 商户号
	 */
	public String getMerchantNum() {
		return merchantNum;
	}

	/**
	 * 返回SN序列号
	 * @return sn SN序列号
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * 获得状态
	 * @return 状态
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 获得终端号
	 * @return 终端号
	 */
	public String getTerminalNum() {
		return terminalNum;
	}

	/**
	 * 设置批次号
	 * @param batchNum batch_number 批次号
	 */
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	/**
	 * 设置flowNum
	 * @param flowNum flowNum
	 */
	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}

	/**
	 * 设置商户号
	 * @param merchantNum 商户号
	 */
	public void setMerchantNum(String merchantNum) {
		this.merchantNum = merchantNum;
	}

	/**
	 * 设置SN序列号
	 * @param sn SN序列号
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * 设置状态
	 * @param statusCode 状态
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 设置终端号
	 * @param terminalNum 终端号
	 */
	public void setTerminalNum(String terminalNum) {
		this.terminalNum = terminalNum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel format. createFromParcel reads the same six values by
		// position, so any reorder or new field must change both methods together.
		dest.writeInt(statusCode);
		dest.writeString(sn);
		dest.writeString(batchNum);
		dest.writeString(flowNum);
		dest.writeString(merchantNum);
		dest.writeString(terminalNum);
	}

	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			// Java evaluates these arguments left to right, so the reads follow the write order:
			// statusCode, sn, batchNum, flowNum, merchantNum, terminalNum. A string written as
			// null comes back as null.
			return new DeviceInfo(source.readInt(), source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}

	};

}
