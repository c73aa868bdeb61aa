package com.symevan;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Front of the audio-jack reader: commands go out through {@link AudioCommandSender},
 * reply frames come in through {@link AudioReceiver} and its decoders.
 */
public class SwipeHandler {
	private static final String TAG = "SwipeHandler";
	/** Value each word of a frame's trailer decodes to (the decoders' expected checksum). */
	static final String FRAME_LABEL = "0";

	private final DeviceSettings settings;
	private AudioCommandSender sender;
	private AudioReceiver receiver;
	private SwipeState state;
	private boolean debug = false;
	private volatile boolean readable = false;
	private volatile boolean writable = false;
	private volatile String readerVersion;
	private long timeout = 10000L;
	private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<String>();

	public SwipeHandler(Context context) {
		settings = new DeviceSettings(context);
	}

	public DeviceSettings getSettings() {
		return settings;
	}

	/** Starts playback and recording with the saved calibration. */
	public void start() {
		if (state != null && state.running)
			return;
		state = new SwipeState();
		state.running = true;
		sender = new AudioCommandSender(this, settings.powerFrequency, settings.powerChannel, 100,
				settings.defaultCommandSignal, settings.otherCommandSignal, false);
		sender.start2();
		receiver = new AudioReceiver(this, settings.sampleRate, settings.filterSignal, FRAME_LABEL, 0, false);
		receiver.recording = true;
		new Thread(new AudioRecordRunnable(receiver)).start();
		new MemoryReleaseThread(this, state).start();
	}

	public void stop() {
		if (state == null || !state.running)
			return;
		state.running = false;
		receiver.recording = false;
		sender.stop();
	}

	/** Sends a command and returns the next frame the reader answers with, or null on timeout. */
	public String sendCommand(String command) {
		frames.clear();
		sender.sendHexCommand(command);
		return nextFrame();
	}

	/** Waits for the next frame (e.g. card data after a swipe), or null on timeout. */
	public String nextFrame() {
		try {
			return frames.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/** Wraps an APDU ("00 84 00 00 08") as reader command: length, 07 03 00, Lc, APDU. */
	public String getDataWithAPDU(String apdu) {
		String[] tokens = apdu.trim().split(" ");
		return sendCommand(String.format("%02x 07 03 00 %02x ", tokens.length + 4, tokens.length) + apdu.trim());
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	public void onReadData(String bits) {
		if (debug)
			Log.d(TAG, "word " + bits);
	}

	public void onParseData(String frame) {
		if (debug)
			Log.d(TAG, "frame " + frame);
		frames.offer(frame);
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public String getReaderVersion() {
		return readerVersion;
	}

	public void setReaderVersion(String readerVersion) {
		this.readerVersion = readerVersion;
	}
}
