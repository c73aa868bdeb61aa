package com.renletro.reader.serialport;

import com.cydaza.tty.TtyDevice;
import com.renletro.protocol.Packet;
import com.renletro.reader.CardReader;
import com.renletro.reader.Logger;
import com.renletro.reader.StateListener;

import java.io.ByteArrayOutputStream;

/**
 * ID-card reader on a serial port (TtyDevice, 8N1). States: 0 closed, 3 open.
 */
public class SerialPortReader implements CardReader {
    private static final long FRAME_TIMEOUT_MILLIS = 3000;
    private TtyDevice tty;
    private StateListener stateAdapter;
    private int state = 0;

    @Override
    public int open(String path, int baudRate) {
        tty = new TtyDevice(path);
        if (tty.ttyOpen() <= 0) {
            Logger.logError("SerialPortReader", "open " + path + " failed");
            tty = null;
            return -10102;
        }
        tty.ttyInit(baudRate, false);
        setState(3);
        return 0;
    }

    private void setState(int s) {
        state = s;
        if (stateAdapter != null) stateAdapter.stateChanged(s);
    }

    @Override
    public int close() {
        if (tty != null) {
            tty.ttyClose();
            tty = null;
        }
        setState(0);
        return 0;
    }

    @Override
    public int state() {
        return state;
    }

    @Override
    public synchronized Packet transCmd(Packet packet) {
        if (tty == null) return null;
        byte[] data = packet.toBytes();
        if (tty.ttyWrite(data) != data.length) return null;
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        long end = System.currentTimeMillis() + FRAME_TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            int n = tty.ttyRead(buf);
            if (n > 0) {
                got.write(buf, 0, n);
                byte[] b = got.toByteArray();
                if (b.length >= 4 && b.length >= ((b[2] & 0xFF) | (b[3] & 0xFF) << 8) + 5) {
                    try {
                        Packet p = new Packet();
                        p.parse(b);
                        return p;
                    } catch (Exception e) {
                        return null;
                    }
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void setStateAdapter(StateListener stateAdapter) {
        this.stateAdapter = stateAdapter;
    }

    @Override
    public Packet cardPowerOn() {
        return transCmd(new Packet().setCmd((byte) 0xF1).setSubCmd((byte) 0).setBody((byte) 0));
    }

    @Override
    public Packet transmitAPDU(Packet packet) {
        return transCmd(packet);
    }

    @Override
    public int closeId() {
        return transCmd(new Packet().setCmd((byte) 0x91).setSubCmd((byte) 0)) == null ? -1 : 0;
    }
}
