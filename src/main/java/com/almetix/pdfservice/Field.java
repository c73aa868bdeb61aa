/*
 * Name/value pair for a PDF form field that can be passed between Android components as a
 * Parcelable. writeToParcel writes the name and then the content, and CREATOR reads them in that
 * same order into a fresh instance.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字段信息
 */
public class Field implements Parcelable{
	

	private String fieldName;//字段名称
	private String fieldContent;//字段内容

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The name goes first and the content second, matching createFromParcel. Either may be
		// null, since writeString accepts null.
		dest.writeString(fieldName);
		dest.writeString(fieldContent);
	}

	public static final Creator<Field> CREATOR = new Creator<Field>() {

		@Override
		public Field createFromParcel(Parcel source) {
			Field info = new Field();
			info.setFieldName(source.readString());
			info.setFieldContent(source.readString());
			return info;
		}

		@Override
		public Field[] newArray(int size) {
			return new Field[size];
		}
	};
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldContent() {
		return fieldContent;
	}
	public void setFieldContent(String fieldContent) {
		this.fieldContent = fieldContent;
	}
	
	@Override
	public String toString() {
		return "Field info: name == " + getFieldName()+
			" ,content == "+getFieldContent();
	}
	
}
