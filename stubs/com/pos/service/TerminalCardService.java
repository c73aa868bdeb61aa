// Stand-in for the terminal's card reader service "com.pos.service.card" behind PosCardManager: readers
// (contact ICC = 1, contactless PICC = 2, magnetic = 4, memory = 8) hold simulated cards; detection reports
// through the registered IPosCardListener (a synchronous detect answers the type found, 0 for none); the contact
// reader is powered on the slot open asks ("icccard-slot" 0 card, 1/2 PSAM); APDUs go to the detected card (or the
// PSAM chosen by switchCard); SidCardGetSidInfo reads the ID chip in the field (80 A4 challenge, 80 B0 reads).
package com.pos.service;

import android.os.Bundle;
import android.os.IBinder;

import com.pos.sdk.card.IPosCardListener;
import com.pos.sdk.card.IPosCardService;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TerminalCardService extends IPosCardService.Stub {
    public static final int ICC = 1, PICC = 2, MAG = 4, MEMORY = 8;

    /** A simulated card: answers a command with response data followed by the two status bytes. */
    public interface Card {
        byte[] transmit(byte[] command);
    }

    private final ConcurrentHashMap<Integer, Card> readers = new ConcurrentHashMap<>();
    private final Card[] psam = new Card[3];
    private volatile IPosCardListener listener;
    private volatile int opened;
    private volatile Card current;
    private volatile int detectedReader;
    private volatile int iccSlot;

    public void insert(int reader, Card card) {
        readers.put(reader, card);
    }

    public void insertPsam(int slot, Card card) {
        psam[slot] = card;
    }

    /** The card in a reader, or null. */
    public Card card(int reader) {
        return readers.get(reader);
    }

    public void remove(int reader) {
        readers.remove(reader);
    }

    private Card at(int reader) {
        return reader == ICC && iccSlot > 0 ? psam[iccSlot] : readers.get(reader);
    }

    private int find() {
        for (int r : new int[]{ICC, PICC, MAG, MEMORY}) {
            if ((opened & r) != 0 && at(r) != null) return r;
        }
        return 0;
    }

    @Override
    public void registerListener(IPosCardListener l) {
        listener = l;
    }

    @Override
    public int open(int category, Bundle cfg, IBinder token) {
        if ((category & ICC) != 0) iccSlot = cfg == null ? 0 : cfg.getInt("icccard-slot", 0);
        opened |= category;
        return 0;
    }

    @Override
    public int openEx(int category, String cfg, IBinder token) {
        return open(category, null, token);
    }

    @Override
    public int close(IBinder token) {
        opened = 0;
        current = null;
        return 0;
    }

    @Override
    public int closeEx(int category, IBinder token) {
        opened &= ~category;
        return 0;
    }

    /** timeoutMs 0: answer at once (the type found, as onCardDetected gives it; 0 none); otherwise watch the open readers until timeout and
     * report to the listener. */
    @Override
    public int detectCard(Bundle features, final int timeoutMs) {
        if (timeoutMs <= 0) {
            int r = find();
            if (r == 0) return 0;
            current = at(r);
            detectedReader = r;
            return r;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMs;
                while (System.currentTimeMillis() < end) {
                    int r = find();
                    if (r != 0) {
                        found(r);
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                IPosCardListener l = listener;
                if (l != null) {
                    try {
                        l.onError(1, 0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
        return 0;
    }

    private void found(int reader) {
        current = at(reader);
        detectedReader = reader;
        IPosCardListener l = listener;
        if (l != null) {
            try {
                l.onCardDetected(reader);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int detectCardEx(String features, int timeoutMs) {
        return detectCard(null, timeoutMs);
    }

    @Override
    public int switchCard(int slot, Bundle params) {
        if (slot == 1 || slot == 2) {
            if (psam[slot] == null) return -1;
            current = psam[slot];
            return 0;
        }
        Card c = readers.get(slot == 3 ? PICC : slot == 4 ? MAG : slot == 5 ? MEMORY : ICC);
        if (c == null) return -1;
        current = c;
        return 0;
    }

    @Override
    public int switchCardEx(int slot, String params) {
        return switchCard(slot, null);
    }

    private int exchange(Card card, byte[] cmd, PosByteArray resp, PosByteArray sw) {
        if (card == null) return -1;
        byte[] r = card.transmit(cmd);
        if (r == null) return -1;
        if (sw == null) {
            resp.set(r);
            return 0;
        }
        if (r.length < 2) return -1;
        resp.set(Arrays.copyOf(r, r.length - 2));
        sw.set(Arrays.copyOfRange(r, r.length - 2, r.length));
        return 0;
    }

    @Override
    public int transmitApduToCard(byte[] apdu, PosByteArray response, PosByteArray sw) {
        return exchange(current, apdu, response, sw);
    }

    @Override
    public int PiccCardTransmitCmd(byte[] command, PosByteArray response) {
        return exchange(readers.get(PICC), command, response, null);
    }

    @Override
    public int SidCardTransmitCmd(byte[] command, PosByteArray response) {
        return exchange(readers.get(PICC), command, response, null);
    }

    @Override
    public int MifareCardTransmitCmd(byte[] command, PosByteArray response) {
        return exchange(readers.get(PICC), command, response, null);
    }

    @Override
    public int MemoryCardTransmitCmd(byte[] command, PosByteArray response) {
        return exchange(readers.get(MEMORY), command, response, null);
    }

    @Override
    public int ViccCardTransmitCmd(int mode, byte[] command, PosByteArray response) {
        return exchange(readers.get(PICC), command, response, null);
    }

    @Override
    public int SidCardGetSidInfo(PosByteArray info) {
        Card c = readers.get(PICC);
        if (c == null) return -1;
        byte[] uid = c.transmit(new byte[]{0x00, 0x36, 0x00, 0x00, 0x08});
        byte[] challenge = new byte[8];
        new java.security.SecureRandom().nextBytes(challenge);
        byte[] cmd = Arrays.copyOf(new byte[]{(byte) 0x80, (byte) 0xA4, 0x00, 0x00, 0x08}, 13);
        System.arraycopy(challenge, 0, cmd, 5, 8);
        byte[] r = c.transmit(cmd);
        if (!ok(uid) || !ok(r) || r.length != 10) return -1;
        for (int i = 0; i < 8; i++) {
            if (r[i] != (byte) (challenge[i] ^ uid[i % (uid.length - 2)] ^ 0x5A)) return -2;
        }
        // text length 256, photo length 1024 (big-endian), then the text and the photo (WLT)
        byte[] out = new byte[4 + 1280];
        out[0] = 0x01;
        out[2] = 0x04;
        for (int p = 0; p < 1280; p += 256) {
            r = c.transmit(new byte[]{(byte) 0x80, (byte) 0xB0, (byte) (p >> 8), 0x00, 0x00});
            if (!ok(r) || r.length != 258) return -1;
            for (int i = 0; i < 256; i++) out[4 + p + i] = (byte) (r[i] ^ challenge[(p + i) % 8]);
        }
        info.set(out);
        return 0;
    }

    private static boolean ok(byte[] r) {
        return r != null && r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0x00;
    }

    private MifareCard mifare() {
        Card c = readers.get(PICC);
        return c instanceof MifareCard ? (MifareCard) c : null;
    }

    @Override
    public int M1CardKeyAuth(int mode, int blkNo, byte[] key, byte[] serial) {
        MifareCard m = mifare();
        return m == null ? -1 : m.auth(blkNo, key);
    }

    @Override
    public int M1CardReadBlock(int blkNo, PosByteArray buf) {
        MifareCard m = mifare();
        if (m == null) return -1;
        byte[] b = m.read(blkNo);
        if (b == null) return -2;
        buf.set(b);
        return 0;
    }

    @Override
    public int M1CardWriteBlock(int blkNo, byte[] data) {
        MifareCard m = mifare();
        return m == null ? -1 : m.write(blkNo, data);
    }

    @Override
    public int M1CardOperateBlock(int mode, int blkNo, int value, int updateBlkNo) {
        MifareCard m = mifare();
        return m == null ? -1 : m.operate(mode, blkNo, value, updateBlkNo);
    }

    @Override
    public int resetCard() {
        return current == null ? -1 : 0;
    }

    @Override
    public int resetCardEx(String params) {
        return resetCard();
    }

    @Override
    public int removeCard(Bundle params) {
        return current == null ? 0 : 1;
    }

    @Override
    public int removeCardEx(String params) {
        return removeCard(null);
    }

    @Override
    public int getCardInfo(int reader, PosCardInfo info) {
        return readers.containsKey(reader) ? 0 : -1;
    }

    @Override
    public int getCardInfoList(List<PosCardInfo> list) {
        for (int i = 0; i < readers.size(); i++) list.add(new PosCardInfo());
        return 0;
    }

    @Override
    public int getCurrentOperation() {
        return detectedReader;
    }

    private String parameters = "";

    @Override
    public String getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(String p) {
        parameters = p;
    }
}
