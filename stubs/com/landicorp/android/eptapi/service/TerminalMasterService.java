// Stand-in for Landi's terminal master service ("landi.eptapi.master") behind MasterController. Requests
// 0xFF0003 go to the EMV kernel: 1 init, 5 manage AID (1 add, 2 delete, 3 clear), 18 set TLV, 20 get TLV,
// 24 signal (1 start: the flow waits for a card - event 1 to listener 1538 -, 0xF0 stop). Requests 5120 go
// to the docks: 2 status, 3 pair, and the dock serial ports 256 open, 257 close, 258 write, 259 read,
// 260 buffer empty, 261 clear; a port's line carries what the attached device sends (deviceSends) and
// keeps what the app wrote (written). Every reply starts with the result code (0 ok, 1 failed).
package com.landicorp.android.eptapi.service;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TerminalMasterService extends IMasterService.Stub {
    public static final int EMV = 0xFF0003, DOCK = 5120;
    private final Map<String, byte[]> tlv = new HashMap<>();
    public final Set<String> aids = new LinkedHashSet<>();
    private boolean initialised;
    private boolean paired;
    private final Map<String, ByteArrayOutputStream> toApp = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> fromApp = new HashMap<>();
    private final Set<String> openPorts = new LinkedHashSet<>();

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    private ByteArrayOutputStream line(Map<String, ByteArrayOutputStream> m, String port) {
        ByteArrayOutputStream s = m.get(port);
        if (s == null) m.put(port, s = new ByteArrayOutputStream());
        return s;
    }

    /** The device on a dock serial port sends bytes to the terminal. */
    public synchronized void deviceSends(String port, byte[] data) {
        line(toApp, port).write(data, 0, data.length);
    }

    /** What the app wrote to a dock serial port. */
    public synchronized byte[] written(String port) {
        return line(fromApp, port).toByteArray();
    }

    @Override
    public synchronized void request(String pkg, int code, Parcel data, Parcel reply) {
        int cmd = data.readInt();
        if (code == EMV) emv(pkg, cmd, data, reply);
        else if (code == DOCK) dock(cmd, data, reply);
        else reply.writeInt(1);
    }

    private void emv(String pkg, int cmd, Parcel data, Parcel reply) {
        switch (cmd) {
            case 1:
                initialised = true;
                tlv.clear();
                reply.writeInt(0);
                return;
            case 5: {
                int action = data.readInt();
                String aid = hex(data.createByteArray());
                if (action == 1) aids.add(aid);
                else if (action == 2) aids.remove(aid);
                else aids.clear();
                reply.writeInt(0);
                return;
            }
            case 18: {
                data.readInt();
                tlv.put(hex(data.createByteArray()), data.createByteArray());
                reply.writeInt(0);
                return;
            }
            case 20: {
                byte[] v = tlv.get(hex(data.createByteArray()));
                if (v == null) {
                    reply.writeInt(1);
                    return;
                }
                reply.writeInt(0);
                reply.writeByteArray(v);
                return;
            }
            case 24: {
                int signal = data.readInt();
                if (signal == 1 && !initialised) {
                    reply.writeInt(1);
                    return;
                }
                reply.writeInt(0);
                if (signal == 1) {
                    Parcel event = Parcel.obtain();
                    event.writeInt(1);
                    event.writeInt(0);
                    MasterController.getInstance().dispatch(pkg, 1538, event);
                }
                return;
            }
            default:
                reply.writeInt(1);
        }
    }

    private void dock(int cmd, Parcel data, Parcel reply) {
        data.createByteArray();
        if (cmd == 2) {
            reply.writeInt(0);
            reply.writeInt(paired ? 163 : 162);
            return;
        }
        if (cmd == 3) {
            paired = true;
            reply.writeInt(0);
            return;
        }
        if (cmd < 256 || cmd > 262) {
            reply.writeInt(1);
            return;
        }
        String port = new String(data.createByteArray());
        if (cmd != 256 && !openPorts.contains(port)) {
            reply.writeInt(167);
            return;
        }
        switch (cmd) {
            case 256:
                if (!paired) {
                    reply.writeInt(161);
                    return;
                }
                openPorts.add(port);
                break;
            case 257:
                openPorts.remove(port);
                break;
            case 258: {
                byte[] b = data.createByteArray();
                line(fromApp, port).write(b, 0, b.length);
                break;
            }
            case 259: {
                int len = data.readInt();
                byte[] all = line(toApp, port).toByteArray();
                int n = Math.min(len, all.length);
                toApp.put(port, new ByteArrayOutputStream());
                line(toApp, port).write(all, n, all.length - n);
                reply.writeInt(0);
                reply.writeByteArray(Arrays.copyOf(all, n));
                return;
            }
            case 260:
                reply.writeInt(0);
                reply.writeInt(line(toApp, port).size() == 0 ? 1 : 0);
                return;
            case 261:
                toApp.remove(port);
                break;
            default:
                break;
        }
        reply.writeInt(0);
    }
}
