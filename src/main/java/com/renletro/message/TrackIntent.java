/*
 * Puts a String array of tracks and a boolean array of track presence into a wrapped Intent. Both
 * setters return this for chaining.
 */
package com.renletro.message;

import android.content.Intent;

public class TrackIntent extends IntentHolder {

	public TrackIntent(Intent intent) {
		super(intent);
	}

	public TrackIntent setTracks(String[] tracks) {
		intent.putExtra("tracks", tracks);
		return this;
	}

	public TrackIntent setHasTrack(boolean[] validTrack) {
		intent.putExtra("hasTrack", validTrack);
		return this;
	}
}
