// Stand-in for the terminal ROM's card reader services: the contactless reader, binder "dralero_device_rfcard"
// (DeviceRFCardService), and the v8 contact IC-card slot, binder "dralero_device_iccard" (DeviceICCardService).
package com.dralero.rom;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.rfcard.ICardStateListener;
import com.dralero.dev.rfcard.IRFCard;
import com.dralero.dev.rfcard.RFCardManager;

/**
 * A test presents a {@link SimCard} ({@link #present}) and takes it away ({@link #remove}); a registered listener
 * hears of both (contactless: NFC-A tag with the card's UID). reset powers the card and returns its ATR, sendApdu
 * passes the APDU to it, operaM1 runs a Mifare Classic command on it. Without a card (or before reset for APDUs
 * and M1 commands) calls fail with this reader's device error 1; the device id is 0x08 (RF card) or 0x03 (IC card).
 */
public class CardReaderService extends IRFCard.Stub {
	public static final int ERR_NO_CARD = 1, ERR_M1_REFUSED = 2;
	private static final byte[] ATQA = { 0x04, 0x00 };
	private final int devId;
	private SimCard card;
	private boolean powered;
	private ICardStateListener listener;

	public CardReaderService(int devId) {
		this.devId = devId;
	}

	public void present(SimCard c) throws RemoteException {
		ICardStateListener l;
		synchronized (this) {
			card = c;
			powered = false;
			l = listener;
		}
		if (l != null) {
			Bundle extras = new Bundle();
			extras.putShort(NfcA.EXTRA_SAK, (short) 0x20);
			extras.putByteArray(NfcA.EXTRA_ATQA, ATQA);
			l.onCardDetected(RFCardManager.NFC_A, Tag.createMockTag(c.getUid(), new int[] { TagTechnology.NFC_A }, new Bundle[] { extras }, System.currentTimeMillis()));
		}
	}

	public void remove() throws RemoteException {
		ICardStateListener l;
		synchronized (this) {
			card = null;
			powered = false;
			l = listener;
		}
		if (l != null) {
			l.onCardLost();
		}
	}

	private int noCard() {
		return SimCard.devError(devId, ERR_NO_CARD);
	}

	@Override
	public synchronized BinderRet registCardHostListener(ICardStateListener l) {
		listener = l;
		return new BinderRet(0);
	}

	@Override
	public synchronized void unregistCardHostListener() {
		listener = null;
	}

	@Override
	public synchronized BinderRet reset() {
		if (card == null) {
			return new BinderRet(noCard());
		}
		powered = true;
		return new BinderRet(0, card.getAtr(), null);
	}

	@Override
	public synchronized BinderRet sendApdu(byte[] apdu) {
		if (card == null || !powered) {
			return new BinderRet(noCard());
		}
		return new BinderRet(0, card.transmit(apdu), null);
	}

	@Override
	public synchronized int halt() {
		powered = false;
		return card == null ? noCard() : 0;
	}

	/** 0 no card, 1 card present, 2 card powered. */
	@Override
	public synchronized int state() {
		return card == null ? 0 : powered ? 2 : 1;
	}

	@Override
	public synchronized BinderRet getATQA() {
		return card == null ? new BinderRet(noCard()) : new BinderRet(0, ATQA, null);
	}

	@Override
	public synchronized int getType() {
		return card == null ? noCard() : 'A';
	}

	/** a Mifare Classic command on the powered card ({@link SimCard#m1}); a refusal is error 2, a bad command -6 */
	@Override
	public synchronized BinderRet operaM1(byte[] data) {
		if (card == null || !powered) {
			return new BinderRet(noCard());
		}
		int op = data == null || data.length < 2 ? -1 : data[0] & 0xFF;
		int len = op == 0x60 || op == 0x61 ? 8 : op == 0x30 ? 2 : op == 0xA0 ? 18 : -1;
		if (len < 0 || data.length != len || (data[1] & 0xFF) >= 64) {
			return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
		}
		byte[] r = card.m1(data);
		if (r == null) {
			return new BinderRet(SimCard.devError(devId, ERR_M1_REFUSED));
		}
		return new BinderRet(0, r.length == 0 ? null : r, null);
	}

	@Override
	public BinderRet operaFelica(byte[] data) {
		return new BinderRet(-1);
	}

	@Override
	public int pwmBeep(byte[] data) {
		return 0;
	}

	@Override
	public int setLed(byte[] data) {
		return 0;
	}
}
