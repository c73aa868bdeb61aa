/*
 * Describes where a signature is placed in a PDF (page number plus x, y, width and height) and
 * passes it between Android components as a Parcelable. writeToParcel goes through the getters and
 * CREATOR through the setters, writing and reading the page string and then four floats in the
 * same order.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签名位置信息
 */
public class SignaturePosition implements Parcelable{
	/**
	 * The page number is kept as a String while the box values are floats. It is parcelled with
	 * writeString and may be null.
	 */
	private String signaturePageNum;
	private float signatureX;
	private float signatureY;
	private float signatureWidth;
	private float signatureHeight;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is page, x, y, width, height, and createFromParcel reads the same sequence, so
		// both lists must change together.
		dest.writeString(getSignature_page_num());
		dest.writeFloat(getSignature_x());
		dest.writeFloat(getSignature_y());
		dest.writeFloat(getSignature_width());
		dest.writeFloat(getSignature_height());
	}

	public static final Creator<SignaturePosition> CREATOR = new Creator<SignaturePosition>() {
		
		@Override
		public SignaturePosition createFromParcel(Parcel source) {
			SignaturePosition info = new SignaturePosition();
			info.setSignature_page_num(source.readString());
			info.setSignature_x(source.readFloat());
			info.setSignature_y(source.readFloat());
			info.setSignature_width(source.readFloat());
			info.setSignature_height(source.readFloat());
			return info;
		}

		@Override
		public SignaturePosition[] newArray(int size) {
			return new SignaturePosition[size];
		}
	};

	public String getSignature_page_num() {
		return signaturePageNum;
	}
	public void setSignature_page_num(String signature_page_num) {
		this.signaturePageNum = signature_page_num;
	}
	public float getSignature_x() {
		return signatureX;
	}
	public void setSignature_x(float signature_x) {
		this.signatureX = signature_x;
	}
	public float getSignature_y() {
		return signatureY;
	}
	public void setSignature_y(float signature_y) {
		this.signatureY = signature_y;
	}
	public float getSignature_width() {
		return signatureWidth;
	}
	public void setSignature_width(float signature_width) {
		this.signatureWidth = signature_width;
	}
	public float getSignature_height() {
		return signatureHeight;
	}
	public void setSignature_height(float signature_height) {
		this.signatureHeight = signature_height;
	}
	@Override
	public String toString() {
		// Builds a one-line summary of all five values. For example, page "3" at 10.0,20.0 sized
		// 100.0 by 40.0 gives "num == 3 ,x == 10.0 ,y == 20.0 ,width == 100.0 ,height == 40.0"
		// after the prefix.
		return "SignaturePosition info: num == " + getSignature_page_num()+
			" ,x == "+getSignature_x()+
			" ,y == "+getSignature_y()+ 
			" ,width == " + getSignature_width()+
			" ,height == " + getSignature_height();
	}
	
	
}
