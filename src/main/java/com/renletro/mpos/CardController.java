package com.renletro.mpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.xgdmpos.data.MposCommand;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth (SPP) link to an XGD mPOS: sends MposCommand frames and reads the answer frame.
 * Status: 0 closed, 3 connected.
 */
public class CardController {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final ReaderConfig config;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private int status = 0;

    public CardController(ReaderConfig config) {
        this.config = config;
    }

    public int getStatus() {
        return status;
    }

    public int connect(String mac) {
        try {
            closeSocket();
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            config.setMac(mac);
            status = 3;
            return 0;
        } catch (Exception e) {
            Logger.logError("CardController", "connect err", e);
            closeSocket();
            status = 0;
            return -1;
        }
    }

    private void closeSocket() {
        status = 0;
        if (socket == null) return;
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
    }

    public synchronized MposCommand send(MposCommand cmd) {
        if (status != 3) return null;
        try {
            out.write(cmd.getRawFrame());
            out.flush();
            int stx;
            while ((stx = in.read()) != 0x02) {
                if (stx < 0) return null;
            }
            int n = (in.read() << 8) | in.read();
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x02);
            f.write(n >> 8);
            f.write(n);
            for (int i = 0; i < n + 2; i++) {
                int b = in.read();
                if (b < 0) return null;
                f.write(b);
            }
            MposCommand rsp = new MposCommand();
            rsp.setFrame(f.toByteArray());
            return rsp;
        } catch (Exception e) {
            Logger.logError("CardController", "send err", e);
            status = 0;
            return null;
        }
    }
}
