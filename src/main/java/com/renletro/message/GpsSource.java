/*
 * Holds location values as strings, set one by one. They can be read back only as text, through
 * toString.
 */
package com.renletro.message;

public class GpsSource {

	private String latitude;//纬度
	private String longitude;//经度
	private String time;
	private String radius;//半径
	private String msg;

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * The text uses the label "lontitude" for the longitude value. Any field not yet set prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "GpsSource [latitude=" + latitude + ", lontitude=" + longitude
				+ ", time=" + time + ", radius=" + radius + ", msg=" + msg
				+ "]";
	}

	
}
