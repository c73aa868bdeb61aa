package com.renletro.reader;

import android.content.Context;

import com.renletro.encoding.HexUtils;
import com.renletro.protocol.Packet;

/**
 * SIM/IC card slot of a Bluetooth POS reader over the classic reader link
 * (0xF1 power on, 0xF3 APDU, 0xF2 power off, as ReaderDriver uses them).
 */
public class BtPosReaderDriver {
    private final Context context;
    private ClassicReaderLink link;

    public BtPosReaderDriver(Context context) {
        this.context = context;
    }

    public boolean connect(String mac) {
        disconnect();
        link = new ClassicReaderLink(null);
        return link.connect(mac) == 0;
    }

    public void disconnect() {
        if (link != null) {
            link.disconnect();
            link = null;
        }
    }

    public boolean powerOn() {
        Packet p = send(new Packet().setCmd((byte) 0xF1).setSubCmd((byte) 0).setBody((byte) 0));
        return p != null && p.getSubCmd() == 0;
    }

    public void powerOff() {
        send(new Packet().setCmd((byte) 0xF2).setSubCmd((byte) 0).setBody((byte) 0));
    }

    public String exchangeApdu(String apduHex) {
        Packet p = send(new Packet().setCmd((byte) 0xF3).setSubCmd((byte) 0).setBody(HexUtils.hexStringToBytes("00" + apduHex)));
        if (p == null || p.getSubCmd() != 0) {
            return null;
        }
        return HexUtils.toHexString(p.getBody(), 0, 0, p.getBody().length);
    }

    private Packet send(Packet p) {
        return link == null || link.getState() != 3 ? null : link.exchange(p);
    }
}
