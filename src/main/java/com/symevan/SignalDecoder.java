package com.symevan;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Decoder for high sample rates (16 kHz and above). The reader's signal is FSK on 2 ms bits:
 * a 0 is two cycles of 1 kHz, a 1 four cycles of 2 kHz. Zero crossings (with hysteresis at
 * +-level) give half-period widths in microseconds; those give bits (LSB first), the bytes after
 * the 0x25 sync form a frame that ends where the signal breaks off.
 */
public final class SignalDecoder implements Runnable {
	private static final String tag = "SignalDecoder";
	private static final int SYNC = 0x25;

	private final SwipeHandler handler;
	private final int channels;
	private final int sampleRate;
	private final short level;
	private final String label;

	private final LinkedList<short[]> queue = new LinkedList<short[]>();
	private volatile boolean running = false;
	private volatile boolean parsed = false;

	private int polarity = 0; // +1 high, -1 low, 0 idle
	private int runLength = 0;
	private int quiet = 0;
	private int longRuns = 0, shortRuns = 0;
	private int shiftReg = 0, bitCount = 0;
	private boolean synced = false;
	private final List<Integer> words = new ArrayList<Integer>();

	public SignalDecoder(SwipeHandler handler, int channels, int sampleRate, short level, String label) {
		this.handler = handler;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.level = level;
		this.label = label;
	}

	public void start() {
		if (!running) {
			running = true;
			parsed = false;
			resetFrame();
			new Thread(this).start();
		}
	}

	public void enqueue(short[] samples) {
		if (running) {
			synchronized (queue) {
				queue.add(samples);
				queue.notifyAll();
			}
		}
	}

	public boolean isParsed() {
		return parsed;
	}

	public void stop() {
		running = false;
		synchronized (queue) {
			queue.clear();
			queue.notifyAll();
		}
	}

	public void release() {
		stop();
	}

	@Override
	public void run() {
		while (running) {
			short[] chunk = null;
			synchronized (queue) {
				if (queue.isEmpty()) {
					try {
						queue.wait(10L);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!queue.isEmpty())
					chunk = queue.removeFirst();
			}
			if (chunk != null)
				for (short s : chunk)
					sample(s);
		}
	}

	private void sample(short s) {
		int p = s >= level ? 1 : (s <= -level ? -1 : 0);
		quiet = p == 0 ? quiet + 1 : 0;
		if (polarity == 0) {
			if (p != 0) {
				polarity = p;
				runLength = 1;
			}
			return;
		}
		if (p == 0 || p == polarity) {
			runLength++;
			// quiet for longer than any half period: the signal has ended
			if (quiet == sampleRate * 3 / 4000) {
				halfPeriod((runLength - quiet) * 1000000L / sampleRate);
				endOfSignal();
				polarity = 0;
			}
			return;
		}
		halfPeriod(runLength * 1000000L / sampleRate);
		polarity = p;
		runLength = 1;
	}

	/** One half period of width us microseconds: 500 us belongs to a 0 bit, 250 us to a 1 bit. */
	private void halfPeriod(long us) {
		if (us >= 375 && us < 700) {
			shortRuns = 0;
			if (++longRuns == 4) {
				longRuns = 0;
				bit(0);
			}
		} else if (us >= 150 && us < 375) {
			longRuns = 0;
			if (++shortRuns == 8) {
				shortRuns = 0;
				bit(1);
			}
		} else if (us >= 700) {
			endOfSignal();
		}
	}

	private void bit(int b) {
		shiftReg = (shiftReg >> 1) | (b << 7);
		if (!synced) {
			if (shiftReg == SYNC) {
				synced = true;
				bitCount = 0;
				words.clear();
				words.add(SYNC);
			}
			return;
		}
		if (++bitCount == 8) {
			bitCount = 0;
			words.add(shiftReg);
			handler.onReadData(StringUtils.convertHexToBinary(Integer.toHexString(shiftReg)));
		}
	}

	private void endOfSignal() {
		if (synced)
			frame();
		resetFrame();
	}

	private void resetFrame() {
		synced = false;
		shiftReg = 0;
		bitCount = 0;
		longRuns = 0;
		shortRuns = 0;
		words.clear();
	}

	/** Words: sync, key a, data, key b, data...; the key is a*b mod 256; the trailer decodes to label. */
	private void frame() {
		int n = words.size();
		if (n < 4 + 6)
			return;
		long k = (long) words.get(3) * words.get(1) % 256L;
		for (int i = n - 6; i < n; i++) {
			if (!label.equals(Long.toHexString(words.get(i) ^ k))) {
				if (handler.isDebug())
					Log.d(tag, "frame of " + n + " words without trailer");
				return;
			}
		}
		StringBuilder hex = new StringBuilder();
		for (int j = 2; j < n; j++) {
			if (j == 3)
				continue;
			hex.append(String.format("%02x ", (words.get(j) ^ k) & 0xFF));
		}
		final String str = hex.toString().trim();
		parsed = true;
		handler.setReadable(true);
		if (handler.isWritable() && str.startsWith("32 3f 00 00"))
			handler.setWritable(false);
		if (!handler.isWritable() && !str.startsWith("ff 00") && !str.startsWith("32 3f 00")
				&& !str.startsWith("33 3f 00") && !str.startsWith("ff 3f 00") && str.length() > 47) {
			if (str.startsWith("69 4d 61 67 50 61 79 20 76") || str.startsWith("69 4d 69 78 50 61 79 20 76")) {
				StringBuilder version = new StringBuilder();
				for (String item : str.split(" "))
					version.append((char) Integer.parseInt(item, 16));
				handler.setReaderVersion(version.toString());
				handler.setWritable(true);
			} else if (str.length() <= 50) {
				handler.setWritable(true);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				handler.onParseData(str);
			}
		}).start();
	}
}
