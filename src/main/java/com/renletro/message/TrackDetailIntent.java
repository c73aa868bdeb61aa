/*
 * Adds single card fields on top of TrackIntent's track arrays, all in the same Intent. Keys are
 * case-sensitive: setPan writes "pan" in lower case, so CardInfoIntent.getPan, which reads "PAN",
 * does not see it.
 */
package com.renletro.message;

import android.content.Intent;

public class TrackDetailIntent extends TrackIntent {

	public TrackDetailIntent(Intent intent) {
		super(intent);
	}

	public void setPan(String pan) {
		intent.putExtra("pan", pan);
	}

	public String getPan() {
		return intent.getStringExtra("pan");
	}

	public void setMaskedPan(String maskedPan) {
		intent.putExtra("maskedPAN", maskedPan);
	}

	public String getExpiredDate() {
		return intent.getStringExtra("expiredDate");
	}

	public void setExpiredDate(String expiredDate) {
		intent.putExtra("expiredDate", expiredDate);
	}

	public void setServiceCode(String serviceCode) {
		intent.putExtra("serviceCode", serviceCode);
	}

	/**
	 * Tracks 2 and 3 go under their own hex-string keys, separate from the "tracks" array.
	 */
	public void setTrack2Hex(String track2Hex) {
		intent.putExtra("track2WithHexString", track2Hex);
	}

	public void setTrack3Hex(String track3Hex) {
		intent.putExtra("track3WithHexString", track3Hex);
	}
}
