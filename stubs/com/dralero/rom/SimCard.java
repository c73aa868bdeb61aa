// Stand-in for a smart card (ISO 7816-4) that a test inserts into or taps on a terminal reader stand-in.
package com.dralero.rom;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A card with an ATR, a UID and applications (AID -> FCI). It answers SELECT by name with the FCI and 9000
 * (6A82 if absent), GET CHALLENGE with random bytes and 9000, anything else with 6D00. It is also a Mifare
 * Classic 1K card (16 sectors of 4 blocks; keys A and B in each sector trailer, FF..FF when new).
 */
public class SimCard {
	private final byte[] atr;
	private final byte[] uid;
	private final Map<String, byte[]> apps = new LinkedHashMap<String, byte[]>();
	private final byte[][] blocks = new byte[64][16];
	private int authSector = -1;

	public SimCard(byte[] atr, byte[] uid) {
		this.atr = atr;
		this.uid = uid;
		for (int s = 0; s < 16; s++) {
			Arrays.fill(blocks[s * 4 + 3], (byte) 0xFF);
			System.arraycopy(new byte[] { (byte) 0xFF, 0x07, (byte) 0x80, 0x69 }, 0, blocks[s * 4 + 3], 6, 4);
		}
	}

	/**
	 * A Mifare Classic command: 60/61 block key(6) authenticates the block's sector with key A/B, 30 block reads
	 * the block (16 bytes), A0 block data(16) writes it. Answers the data read (or an empty array), or null when
	 * the key is wrong or the sector is not authenticated (a failed authentication ends the last one).
	 */
	public byte[] m1(byte[] cmd) {
		int op = cmd[0] & 0xFF, block = cmd[1] & 0xFF, sector = block / 4;
		if (op == 0x60 || op == 0x61) {
			byte[] trailer = blocks[sector * 4 + 3];
			int off = op == 0x60 ? 0 : 10;
			authSector = Arrays.equals(Arrays.copyOfRange(trailer, off, off + 6), Arrays.copyOfRange(cmd, 2, 8)) ? sector : -1;
			return authSector == sector ? new byte[0] : null;
		}
		if (authSector != sector) {
			return null;
		}
		if (op == 0x30) {
			return blocks[block].clone();
		}
		blocks[block] = Arrays.copyOfRange(cmd, 2, 18);
		return new byte[0];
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
