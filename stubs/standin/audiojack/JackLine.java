// Stand-in for the phone's headset jack with the audio-jack card reader (com.symevan.reader.AudioJackReader) plugged
// in: what AudioTrack plays reaches the reader, what it sends is what AudioRecord reads. Tests that use it list it in
// @Config(shadows = JackLine.class) (it extends Robolectric's AudioTrack shadow).
package standin.audiojack;

import android.media.AudioTrack;

import com.symevan.reader.AudioJackReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class JackLine extends ShadowAudioTrack {
	public static volatile AudioJackReader reader;

	public static void plug(final AudioJackReader r) {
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
