package com.symevan.utils;

import android.media.AudioTrack;

public final class AudioUtils {
	public static final int CHANNEL_LEFT = 0;
	public static final int CHANNEL_RIGHT = 1;

	/** Sets the track's gain from a volume in percent (0..100). */
	public static void setVolume(AudioTrack track, int volume) {
		float gain = Math.max(0, Math.min(volume, 100)) / 100f;
		track.setStereoVolume(gain, gain);
	}
}
