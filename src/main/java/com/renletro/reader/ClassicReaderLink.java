package com.renletro.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.renletro.btservice.ReaderLink;
import com.renletro.protocol.Packet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, SPP) link to an ID-card reader. States: 0 closed, 2 connecting, 3 connected.
 */
public class ClassicReaderLink implements ReaderLink {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final StateListener listener;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private int state = 0;

    public ClassicReaderLink(StateListener listener) {
        this.listener = listener;
    }

    private void setState(int s) {
        state = s;
        if (listener != null) listener.stateChanged(s);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int connect(String address) {
        try {
            setState(2);
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            setState(3);
            return 0;
        } catch (Exception e) {
            Logger.logError("ClassicReaderLink", "connect err", e);
            disconnect();
            return -10101;
        }
    }

    @Override
    public synchronized Packet exchange(Packet packet) {
        try {
            out.write(packet.toBytes());
            out.flush();
            return FrameReader.read(in);
        } catch (Exception e) {
            Logger.logError("ClassicReaderLink", "exchange err", e);
            return null;
        }
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
        setState(0);
    }
}
