package com.renletro.mpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.renletro.reader.Logger2;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.xgdmpos.data.MposCommand;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * MPOS 蓝牙（SPP）连接：发送指令帧并等待应答帧。状态：0 未连接，2 连接中，3 已连接
 */
public class CardController {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long TIMEOUT_MS = 10000;

    private final ReaderConfig config;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private volatile int status = 0;

    public CardController(ReaderConfig config) {
        this.config = config;
    }

    public int getStatus() {
        return status;
    }

    public int connect(String mac) {
        disconnect();
        try {
            status = 2;
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            status = 3;
            return 0;
        } catch (Exception e) {
            Logger2.logError("CardController", "connect err", e);
            disconnect();
            return -10101;
        }
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
        status = 0;
    }

    public synchronized MposCommand send(MposCommand cmd) {
        if (status != 3) {
            return null;
        }
        try {
            out.write(cmd.getRawFrame());
            out.flush();
            byte[] frame = readFrame();
            if (frame == null) {
                return null;
            }
            MposCommand rsp = new MposCommand();
            rsp.setFrame(frame);
            return rsp;
        } catch (Exception e) {
            Logger2.logError("CardController", "send err", e);
            return null;
        }
    }

    private int next(long end) throws Exception {
        while (in.available() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new java.io.IOException("timeout");
            }
            Thread.sleep(5);
        }
        return in.read();
    }

    private byte[] readFrame() throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int b;
        do {
            b = next(end);
        } while (b != 0x02);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(b);
        int l1 = next(end), l2 = next(end);
        f.write(l1);
        f.write(l2);
        int len = ((l1 >> 4) * 10 + (l1 & 0x0F)) * 100 + (l2 >> 4) * 10 + (l2 & 0x0F);
        for (int i = 0; i < len + 2; i++) {
            f.write(next(end));
        }
        byte[] frame = f.toByteArray();
        byte lrc = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        return lrc == frame[frame.length - 1] ? frame : null;
    }
}
