/*
 * Carries a status code plus optional byte data and an optional Parcelable across Binder calls, as
 * the return value of service methods such as IBarCode.scanBarCode.
 */
package com.dralero.dev.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderRet implements Parcelable
{

	private int ret;
	private byte[] data;
	private Parcelable obj;
	
	public BinderRet(int ret){
		this.ret = ret;
	}
	
	public BinderRet(int ret, Parcelable obj){
		this.ret = ret;
		this.data = null;
		this.obj = obj;
	}
	
	public BinderRet(int ret, byte[] data, Parcelable obj){
		this.ret = ret;
		this.data = data;
		this.obj = obj;
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them: status, object, then a length. A
	 * length of -1 restores null data and 0 gives an empty array; for example, a 3-byte array is
	 * sent as length 3 followed by its bytes.
	 */
	private BinderRet(Parcel c){
		ret = c.readInt();
		obj = c.readParcelable(BinderRet.class.getClassLoader());
		int l = c.readInt();
		if (l >= 0){
			data = new byte[l];
			if (l > 0){
				c.readByteArray(data);
			}
		}
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel c, int flags)
	{
		c.writeInt(ret);
		c.writeParcelable(obj, flags);
		if (data == null){
			c.writeInt(-1);
		}else{
			c.writeInt(data.length);
			c.writeByteArray(data);
		}
	}
	
	public static final Parcelable.Creator<BinderRet> CREATOR = new Creator<BinderRet>() {
		
		@Override
		public BinderRet createFromParcel(Parcel source) {
			return new BinderRet(source);
		}
		
		@Override
		public BinderRet[] newArray(int size) {
			return null;
		}
	};
	
	

	public byte[] getData() {
		return data;
	}

	public Parcelable getObj() {
		return obj;
	}

	public int getRet() {
		return ret;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setObj(Parcelable obj) {
		this.obj = obj;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

}
