// Stand-in for the audio-jack card reader (hardware on the phone's headset jack). It hears the
// command pulses the phone plays (AudioCommandSender, compact mode, 44.1 kHz: a short 280 us pulse
// is a 1, a long 420 us pulse a 0, 9 bits a byte LSB first plus parity) and answers on the
// microphone line with FSK frames (2 ms bits: 0 = two 1 kHz cycles, 1 = four 2 kHz cycles).
package com.symevan.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AudioJackReader {
	private static final int PLAY_RATE = 44100;
	private static final int KEY_A = 0x05, KEY_B = 0x03; // frame key words: data are XORed with A*B mod 256

	private final short baseLevel, peakLevel;
	private final int micRate;
	private final short amplitude = 12000;
	private final Map<String, byte[]> replies = new HashMap<String, byte[]>();
	private final List<String> commands = new ArrayList<String>();
	private final LinkedList<Short> mic = new LinkedList<Short>();

	private boolean on = false;
	private int run = 0;
	private final StringBuilder bits = new StringBuilder();

	/** The reader is calibrated to the phone's command levels and listens at micRate on the way back. */
	public AudioJackReader(short baseLevel, short peakLevel, int micRate) {
		this.baseLevel = baseLevel;
		this.peakLevel = peakLevel;
		this.micRate = micRate;
	}

	/** The card: the reply to a command ("09 07 03 00 05 00 84 00 00 08", without checksum). */
	public synchronized void answer(String command, byte[] reply) {
		replies.put(command.trim().toLowerCase(), reply);
	}

	/** Commands heard so far, with a valid parity and checksum. */
	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	/** A card swipe: the reader sends its data unasked. */
	public synchronized void swipe(byte[] data) {
		send(data);
	}

	/** Samples the phone plays on the jack. */
	public synchronized void hear(short[] pcm, int off, int len) {
		for (int i = off; i < off + len; i++) {
			boolean high = Math.abs(pcm[i] - peakLevel) < Math.abs(pcm[i] - baseLevel);
			if (high == on) {
				run++;
				if (!on && run == PLAY_RATE / 200) // 5 ms without pulses: end of a command
					command();
				continue;
			}
			if (on)
				bits.append(run * 1000000L / PLAY_RATE > 350 ? '0' : '1');
			on = high;
			run = 1;
		}
	}

	/** Samples the phone records from the microphone: queued frames, else silence. */
	public int read(short[] buf, int off, int len) {
		boolean silent;
		synchronized (this) {
			silent = mic.isEmpty();
			for (int i = 0; i < len; i++)
				buf[off + i] = mic.isEmpty() ? 0 : mic.removeFirst();
		}
		if (silent) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ignored) {
			}
		}
		return len;
	}

	private void command() {
		String b = bits.toString();
		bits.setLength(0);
		if (b.length() < 4 * 9 || b.length() % 9 != 0)
			return;
		int[] bytes = new int[b.length() / 9];
		for (int i = 0; i < bytes.length; i++) {
			int v = 0, parity = 0;
			for (int j = 0; j < 8; j++) {
				int bit = b.charAt(9 * i + j) - '0';
				v |= bit << j;
				parity ^= bit;
			}
			if (parity != b.charAt(9 * i + 8) - '0')
				return;
			bytes[i] = v;
		}
		// bytes: 00, command tokens, checksum (sum of tokens after the first four), 00
		StringBuilder cmd = new StringBuilder();
		int sum = 0;
		for (int i = 1; i < bytes.length - 2; i++) {
			cmd.append(String.format("%02x ", bytes[i]));
			if (i - 1 > 3)
				sum += bytes[i];
		}
		if (sum % 256 != bytes[bytes.length - 2])
			return;
		String c = cmd.toString().trim();
		commands.add(c);
		byte[] reply = replies.get(c);
		if (reply != null)
			send(reply);
	}

	/** Frame words: preamble of 0 bits, sync 0x25, A, data[0], B, data[1..], 8 trailer words; all but A and B XOR k. */
	private void send(byte[] data) {
		int k = KEY_A * KEY_B % 256;
		List<Integer> words = new ArrayList<Integer>();
		words.add(0x25);
		words.add(KEY_A);
		words.add((data[0] & 0xFF) ^ k);
		words.add(KEY_B);
		for (int i = 1; i < data.length; i++)
			words.add((data[i] & 0xFF) ^ k);
		for (int i = 0; i < 8; i++)
			words.add(k);
		int sign = 1;
		for (int i = 0; i < micRate / 100; i++)
			mic.add((short) 0);
		for (int i = 0; i < 16; i++)
			sign = bit(0, sign);
		for (int w : words)
			for (int j = 0; j < 8; j++)
				sign = bit((w >> j) & 1, sign);
		for (int i = 0; i < micRate / 100; i++)
			mic.add((short) 0);
	}

	/** One 2 ms bit as square half periods of alternating sign. */
	private int bit(int b, int sign) {
		int halves = b == 0 ? 4 : 8;
		int total = micRate / 500;
		for (int h = 0; h < halves; h++) {
			int len = total * (h + 1) / halves - total * h / halves;
			for (int i = 0; i < len; i++)
				mic.add((short) (sign * amplitude));
			sign = -sign;
		}
		return sign;
	}
}
