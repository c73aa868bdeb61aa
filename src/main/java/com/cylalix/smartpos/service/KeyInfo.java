package com.cylalix.smartpos.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密钥信息
 */
public class KeyInfo implements Parcelable {

	/**
	 * 密钥类型    43 unionPayKey
	 */
	public int keyType;
	/**
	 * 密钥索引          2000
	 */
	public int masterKeyID;
	/**
	 * 密钥索引          2001
	 */
	public int keyID;
	/**
	 * 算法        SymmetryCipher.ALG_TDES_CBC
	 */
	public int algorithm;
	
	/**
	 * 默认构造方法
	 */
	public KeyInfo() {
		// All four fields start at 0.
		super();
	}
	
	/**
	 * 构造方法
	 * @param keyType 密钥类型    43 unionPayKey
	 * @param masterKeyID 密钥索引          2000
	 * @param keyID 密钥索引          2001
	 * @param algorithm 算法        SymmetryCipher.ALG_TDES_CBC
	 */
	public KeyInfo(int keyType, int masterKeyID, int keyID, int algorithm) {
		super();
		this.keyType = keyType;
		this.masterKeyID = masterKeyID;
		this.keyID = keyID;
		this.algorithm = algorithm;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获得计算方法
	 * @return 算法        SymmetryCipher.ALG_TDES_CBC
	 */
	public int getAlgorithm() {
		return algorithm;
	}

	/**
	 * 获得密钥索引
	 * @return 密钥索引          2001
	 */
	public int getKeyID() {
		return keyID;
	}

	/**
	 * 获得密钥类型
	 * @return 密钥类型    43 unionPayKey
	 */
	public int getKeyType() {
		return keyType;
	}

	/**
	 * 获得密钥索引
	 * @return 密钥索引          2000
	 */
	public int getMasterKeyID() {
		return masterKeyID;
	}

	/**
	 * 设置算法
	 * @param algorithm 算法        SymmetryCipher.ALG_TDES_CBC
	 */
	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * 设置密钥索引
	 * @param keyID 密钥索引          2001
	 */
	public void setKeyID(int keyID) {
		this.keyID = keyID;
	}

	/**
	 * 设置密钥类型
	 * @param keyType 密钥类型    43 unionPayKey
	 */
	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	/**
	 * 设置密钥索引
	 * @param masterKeyID 密钥索引          2000
	 */
	public void setMasterKeyID(int masterKeyID) {
		this.masterKeyID = masterKeyID;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds four ints in a fixed order. The reader matches them by position, not by
		// name, so both sides must keep keyType, masterKeyID, keyID, algorithm in this sequence.
		dest.writeInt(keyType);
		dest.writeInt(masterKeyID);
		dest.writeInt(keyID);
		dest.writeInt(algorithm);
	}
	
	public static final Parcelable.Creator<KeyInfo> CREATOR = new Parcelable.Creator<KeyInfo>() {

		@Override
		public KeyInfo createFromParcel(Parcel source) {
			// The arguments are evaluated left to right, so each readInt lands in the parameter
			// matching the write order. Swapping masterKeyID and keyID here would still compile
			// but would silently exchange the two indexes.
			return new KeyInfo(source.readInt(), source.readInt(), source.readInt(), source.readInt());
		}

		@Override
		public KeyInfo[] newArray(int size) {
			return new KeyInfo[size];
		}
		
	};
}
