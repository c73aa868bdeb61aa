/*
 * Wraps one peer, either a socket or a pair of data streams, and moves framed packets over it.
 * Each frame is an optional 2-byte head, a 2-byte little-endian length counting cmd, subCmd and
 * body, then cmd, subCmd, the body and one checksum byte. receive reads a frame into a Packet,
 * send writes one, and dispatch passes a TextPacket to the filter. close releases the streams and
 * nulls them, so later sends and receives fail with IOException.
 */
package com.renletro.net;

import com.renletro.bytes.ByteUtils;
import com.renletro.bytes.DeviceKeyProvider;
import com.renletro.factory.PacketFactory;
import com.renletro.protocol.Packet;
import com.renletro.protocol.TextPacket;
import com.renletro.reader.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network connection
 */
public class Connection {

    protected String sessionKey;
    private DataInputStream input;
    private DataOutputStream output;

    private Socket socket;
    protected String remoteHost;
    protected int remotePort;

    protected ConnectionListener listener;
    protected PacketFilter handler;

    @SuppressWarnings("unused")
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Used by fromStreams: with no socket, no streams are opened and no listener is called, but a
     * session key is still made.
     */
    private Connection() {
        this(null, null, null);
    }

    protected Connection(Socket socket, ConnectionListener listener, PacketFilter handler) {
        this.sessionKey = DeviceKeyProvider.createKey();
        this.socket = socket;

        if(this.socket != null) {
            try {
                this.input = new DataInputStream(socket.getInputStream());
                this.output = new DataOutputStream(socket.getOutputStream());
            } catch (IOException ex) {
                // On failure the streams stay null, so receive and send then throw IOException
                // instead of reading or writing.
                Logger.logError("", ex.getMessage());
            }

            this.remoteHost = socket.getInetAddress().getHostAddress();
            this.remotePort = socket.getPort();
        }
        this.listener = listener;
        this.handler = handler;

        // Called last, so the listener sees the handler and remote address already set.
        if(this.listener != null) {
            this.listener.onConnected(this);
        }
    }

    public static Connection fromStreams(DataInputStream input, DataOutputStream output) {
        Connection conn = new Connection();
        conn.input = input;
        conn.output = output;
        return conn;
    }

    public static Connection fromSocket(Socket socket, ConnectionListener listener, PacketFilter handler) {
        Connection conn = new Connection(socket, listener, handler);
        return conn;
    }

    public static Packet readPacket(Packet p, DataInputStream input, Connection session) throws IOException {
        return readPacket(p, input, session, false);
    }

    /**
     * With ignoreEnd2Bytes true, the 2-byte head is not read and the packet's head is left
     * unchanged. Fields are read in wire order, and each read blocks until it is complete.
     */
    public static Packet readPacket(Packet p, DataInputStream input, Connection session, boolean ignoreEnd2Bytes) throws IOException {
        byte[] head = new byte[2];
        byte[] length;
        byte cmd;
        byte subCmd;
        byte[] body;
        int bodyLength;
        byte errc;

        int lengthRead = 0;
        if(input == null) {
            throw new IOException("无法获取输入流");
        }

        try {
            if(!ignoreEnd2Bytes) {
                input.readFully(head);
                lengthRead += head.length;
            }

            length = new byte[2];
            input.readFully(length);
            lengthRead += length.length;
            // The length is little-endian: bytes 05 00 give 5, meaning cmd, subCmd and 3 body
            // bytes. Values under 2 cannot hold cmd and subCmd.
            int nLength = ByteUtils.readInt(false, 0, 2,  length);
            if(nLength < 2) {
                throw new IOException("数据格式不正确，长度字段应当不小于2");
            }
            cmd = input.readByte();
            lengthRead++;

            subCmd = input.readByte();
            lengthRead++;

            if(p == null) {
                // cmd is read before the body so that the factory can choose the packet class.
                p = PacketFactory.create(cmd).setSession(session);
            } else {
                p.setSession(session);
            }

            bodyLength = nLength - 2;
            body = new byte[bodyLength];
            input.readFully(body);
            lengthRead += body.length;

            errc = input.readByte();
            lengthRead++;

            // setBody runs on the packet's own class, so a TextPacket parses the body as text
            // here.
            p.setCmd(cmd)
                    .setSubCmd(subCmd)
                    .setChecksum(errc)
                    .setBody(body);

            if(!ignoreEnd2Bytes) {
                p.setHead(head);
            }
        } catch(SocketTimeoutException ex) {
            // lengthRead counts only fields read in full. A timeout before any of them is reported
            // as NullPointerException, meaning no request arrived in time; a timeout partway
            // through a frame rethrows the timeout.
            if(lengthRead == 0) {
                //no command in time
                throw new NullPointerException();
            }
            throw ex;
        }

        return p;
    }

    public static void writePacket(Connection session, Packet packet, DataOutputStream output) throws IOException {
        // Writes the whole frame from toBytes and flushes so it goes out at once.
        byte[] data = packet.toBytes();
        output.write(data, 0, data.length);
        output.flush();
    }

    public int dispatch(TextPacket packet) {
        return handler == null ? 0 : handler.handle(this, packet);
    }

    public Packet receive() throws IOException {
        return receive(null);
    }

    public Packet receive(Packet p) throws IOException {
        return readPacket(p, input, this);
    }

    /**
     * With rst true, a reset packet is sent first and any failure is ignored. In both cases,
     * closing the socket also closes its streams; only when there is no socket are the streams
     * closed one by one. All three fields are then nulled.
     */
    public void close(boolean rst) {
        if(rst) {
            try {
                // A bare Packet encodes as the default head, length 02 00, cmd FF, subCmd 00 and
                // checksum 00, seven bytes in all.
                send(new Packet().setCmd((byte) 0xff));
            } catch (IOException ex) {
                // the reset packet is optional, the connection is closed anyway
            } finally {
                try {
                    if(socket != null) {
                        socket.close();
                    } else {
                        if(input != null) {
                            input.close();
                        }
                        if(output != null) {
                            output.close();
                        }
                    }
                } catch (IOException ex) {
                }
                this.input = null;
                this.output = null;
                this.socket = null;
            }

        } else {
            try {
                if(socket != null) {
                    socket.close();
                } else {
                    if(input != null) {
                        input.close();
                    }
                    if(output != null) {
                        output.close();
                    }
                }
            } catch (IOException ex) {
            }
            this.input = null;
            this.output = null;
            this.socket = null;
        }
    }

    public void send(Packet packet) throws IOException {
        if(output == null) {
            throw new IOException("无法获取输出流");
        }

        // A null packet raises IOException here rather than failing inside writePacket.
        if(packet == null) {
            throw new IOException("服务端获取输出异常");
        }
        writePacket(this, packet, output);
    }

}
