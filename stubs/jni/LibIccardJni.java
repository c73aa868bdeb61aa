// Stand-in for the native library libiccard behind com.dralero.dev_manager.ICCardNative (the v1 terminal's
// contact IC-card slot); robolectric.properties names it as a shadow, so ICCardNative's native methods come here.
package jni;

import com.dralero.dev_manager.ICCardNative;
import com.dralero.rom.SimCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * One card slot a test inserts a {@link SimCard} into. Replies: 0x00 followed by data on success,
 * {0x01, 0x03 (IC card), event} on failure with event 0x01 not open, 0x02 no card, 0x03 card not powered.
 */
@Implements(ICCardNative.class)
public class LibIccardJni {
	private static SimCard card;
	private static boolean opened;
	private static boolean powered;

	@Implementation
	protected static void __staticInitializer__() {
	}

	public static synchronized void insert(SimCard c) {
		card = c;
		powered = false;
	}

	public static synchronized void remove() {
		card = null;
		powered = false;
	}

	@Implementation
	protected static synchronized int devOpen() {
		opened = true;
		return 0;
	}

	@Implementation
	protected static synchronized int devClose() {
		opened = false;
		powered = false;
		return 0;
	}

	@Implementation
	protected static synchronized byte[] resetCard() {
		if (!opened || card == null) {
			return fail(opened ? 0x02 : 0x01);
		}
		powered = true;
		return ok(card.getAtr());
	}

	@Implementation
	protected static synchronized byte[] operateCard(byte[] apdu) {
		if (!opened || card == null || !powered) {
			return fail(!opened ? 0x01 : card == null ? 0x02 : 0x03);
		}
		return ok(card.transmit(apdu));
	}

	/** Command 0x09 powers the card down: no reply on success. */
	@Implementation
	protected static synchronized byte[] doCmdSync(int cmd, byte[] data) {
		if (cmd != 0x09 || !opened) {
			return new byte[] { (byte) (opened ? 0xFF : 0x01) };
		}
		powered = false;
		return null;
	}

	/** 0 no card, 1 card present, 2 card powered. */
	@Implementation
	protected static synchronized int checkCard() {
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
