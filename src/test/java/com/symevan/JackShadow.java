package com.symevan;

import android.media.AudioTrack;

import com.symevan.reader.AudioJackReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Host glue: what AudioTrack plays reaches the stand-in reader, what it sends is what AudioRecord reads. */
@Implements(AudioTrack.class)
public class JackShadow extends ShadowAudioTrack {
	static volatile AudioJackReader reader;

	static void plug(final AudioJackReader r) {
		reader = r;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				return r.read(buf, off, len);
			}
		});
	}

	@Implementation
	protected int native_write_short(short[] data, int off, int len, int format, boolean blocking) {
		AudioJackReader r = reader;
		if (r != null)
			r.hear(data, off, len);
		try {
			Thread.sleep(len * 1000L / 88200 + 1); // plays in real time (stereo 44.1 kHz)
		} catch (InterruptedException ignored) {
		}
		return len;
	}
}
