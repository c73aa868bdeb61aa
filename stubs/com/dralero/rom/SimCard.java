// Stand-in for a smart card (ISO 7816-4) that a test inserts into or taps on a terminal reader stand-in.
package com.dralero.rom;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A card with an ATR, a UID and applications (AID -> FCI). It answers SELECT by name with the FCI and 9000
 * (6A82 if absent), GET CHALLENGE with random bytes and 9000, anything else with 6D00.
 */
public class SimCard {
	private final byte[] atr;
	private final byte[] uid;
	private final Map<String, byte[]> apps = new LinkedHashMap<String, byte[]>();

	public SimCard(byte[] atr, byte[] uid) {
		this.atr = atr;
		this.uid = uid;
	}

	public SimCard addApp(byte[] aid, byte[] fci) {
		apps.put(Arrays.toString(aid), fci);
		return this;
	}

	public byte[] getAtr() {
		return atr;
	}

	public byte[] getUid() {
		return uid;
	}

	public byte[] transmit(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return new byte[] { 0x67, 0x00 };
		}
		int ins = apdu[1] & 0xFF;
		if (ins == 0xA4 && apdu[2] == 0x04 && apdu.length >= 5) {
			byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
			byte[] fci = apps.get(Arrays.toString(aid));
			return fci == null ? new byte[] { 0x6A, (byte) 0x82 } : concat(fci, new byte[] { (byte) 0x90, 0x00 });
		}
		if (ins == 0x84) {
			byte[] challenge = new byte[apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 8];
			new SecureRandom().nextBytes(challenge);
			return concat(challenge, new byte[] { (byte) 0x90, 0x00 });
		}
		return new byte[] { 0x6D, 0x00 };
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** A device error code as the ROM services return it: sign bit, device id in bits 16-23, error id below. */
	static int devError(int devId, int errorId) {
		return 0x80000000 | (devId << 16) | errorId;
	}
}
