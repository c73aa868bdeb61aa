package com.almetix.iapppdf.company.annotations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundAnnotTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
	}

	@Test
	public void recordedSoundPlaysBack() throws Exception {
		// the microphone: a rising byte ramp, counted so the test knows recording has begun
		final AtomicInteger produced = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes; i++) {
					audioData[offsetInBytes + i] = (byte) produced.getAndIncrement();
				}
				return sizeInBytes;
			}
		});
		HandlerThread thread = new HandlerThread("record");
		thread.start();
		final CountDownLatch done = new CountDownLatch(1);
		final int[] what = { -1 };
		RecordSound recorder = new RecordSound(new Handler(thread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				what[0] = msg.what;
				done.countDown();
				return true;
			}
		}));

		recorder.startRecord("unused.raw");
		for (int i = 0; i < 200 && produced.get() < 20000; i++) Thread.sleep(10);
		recorder.stopRecord();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(8, what[0]);
		byte[] sound = recorder.getRawData();
		assertTrue(sound.length >= 20000);
		for (int i = 0; i < sound.length; i++) assertEquals((byte) i, sound[i]);

		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.write(data, 0, data.length);
			assertEquals(22050, format.getSampleRate());
		});
		assertTrue(new PlaySound().play(sound));
		assertArrayEquals(sound, played.toByteArray());
		thread.quit();
	}
}
