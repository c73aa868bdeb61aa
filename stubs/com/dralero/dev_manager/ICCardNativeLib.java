// Stand-in for the v1 terminal's native contact IC-card library that com.dralero.dev_manager.ICCardNative hands on to.
package com.dralero.dev_manager;

import com.dralero.rom.SimCard;

/**
 * One card slot a test inserts a {@link SimCard} into. Replies: 0x00 followed by data on success,
 * {0x01, 0x03 (IC card), event} on failure with event 0x01 not open, 0x02 no card, 0x03 card not powered.
 */
public class ICCardNativeLib {
	private static SimCard card;
	private static boolean opened;
	private static boolean powered;

	public static synchronized void insert(SimCard c) {
		card = c;
		powered = false;
	}

	public static synchronized void remove() {
		card = null;
		powered = false;
	}

	static synchronized int open() {
		opened = true;
		return 0;
	}

	static synchronized int close() {
		opened = false;
		powered = false;
		return 0;
	}

	static synchronized byte[] reset() {
		if (!opened || card == null) {
			return fail(opened ? 0x02 : 0x01);
		}
		powered = true;
		return ok(card.getAtr());
	}

	static synchronized byte[] apdu(byte[] apdu) {
		if (!opened || card == null || !powered) {
			return fail(!opened ? 0x01 : card == null ? 0x02 : 0x03);
		}
		return ok(card.transmit(apdu));
	}

	/** Command 0x09 powers the card down: no reply on success. */
	static synchronized byte[] command(int cmd, byte[] data) {
		if (cmd != 0x09 || !opened) {
			return new byte[] { (byte) (opened ? 0xFF : 0x01) };
		}
		powered = false;
		return null;
	}

	/** 0 no card, 1 card present, 2 card powered. */
	static synchronized int check() {
		return card == null ? 0 : powered ? 2 : 1;
	}

	private static byte[] ok(byte[] data) {
		byte[] out = new byte[data.length + 1];
		System.arraycopy(data, 0, out, 1, data.length);
		return out;
	}

	private static byte[] fail(int event) {
		return new byte[] { 0x01, 0x03, (byte) event };
	}
}
