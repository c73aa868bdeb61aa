/*
 * Wraps a TCP socket as a connection that exchanges framed, encrypted packets. send turns a Packet
 * into bytes with toBytes, runs them through IdcardCommand.encrypt and writes the result to the
 * output stream. receive reads one frame from the input stream, decrypts it with
 * IdcardCommand.decrypt and parses the plain bytes into the caller's Packet. The constructor opens
 * the streams and close drops them, after which send throws because output is null.
 */
package com.renletro.reader;

import com.renletro.bytes.ByteUtils;
import com.renletro.bytes.DeviceKeyProvider;
import com.renletro.encoding.HexUtils;
import com.renletro.protocol.Packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import union.IdcardpackInterface.IdcardCommand;

/**
 * tcp连接
 */
public class SocketConnection {

    private Socket socket;
    protected String deviceKey;
    protected String remoteHost;
    protected int remotePort;
    public DataInputStream input;
    public DataOutputStream output;
    private Map<String, Object> properties;

    /**
     * A stream failure here is ignored and leaves input or output null, so later receive or send
     * calls throw IOException instead.
     */
    protected SocketConnection(Socket socket) {
        this.properties = new HashMap();
        this.deviceKey = DeviceKeyProvider.getDeviceKey();
        this.socket = socket;
        if (this.socket != null) {
            try {
                this.input = new DataInputStream(socket.getInputStream());
                this.output = new DataOutputStream(socket.getOutputStream());
            } catch (IOException ex) {
            }
            this.remoteHost = socket.getInetAddress().getHostAddress();
            this.remotePort = socket.getPort();
        }
    }

    /**
     * Reads exactly one frame: a 1-byte command, a 2-byte length, len - 2 data bytes and a 1-byte
     * checksum, with readFully blocking until each part arrives. For len = 10 the frame is 1 + 2 +
     * 8 + 1 = 12 bytes, and all of them go still encrypted to the decryptor.
     */
    public static Packet readPacket(Packet packet, DataInputStream inputStreamParam, SocketConnection socketConnection) throws IOException {
        if (inputStreamParam == null) {
            throw new IOException("无法获取输入流");
        }
        Packet result = packet;
//        生成对象数组，准备存放读取的二进制数
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
//		CMD
        byte[] b = new byte[1];
        inputStreamParam.readFully(b);
        bOut.write(b);
//		LEN
        b = new byte[2];
        inputStreamParam.readFully(b);
        int len = ByteUtils.readInt(false, 0, 2, b);
        // A length below 2 would make the data array size negative, so it is rejected before
        // allocation.
        if (len < 2 || len > 0xFFFF) {
            throw new IOException("数据长度错误:" + len);
        }
        bOut.write(b);
//		DATA
        b = new byte[len - 2];
        inputStreamParam.readFully(b);
        bOut.write(b);
//		CHKSUM
        b = new byte[1];
        inputStreamParam.readFully(b);
        bOut.write(b);

//        调用解包接口
        byte[] outArr = new byte[3000];
        short[] outLen = new short[1];
        bOut.flush();
        Logger.logInfo("接收数据:" + bOut.toByteArray().length + "\n" + HexUtils.toHexString(bOut.toByteArray(), 1, 0, bOut.toByteArray().length));
//        解包方法入参: 加密数据 密文长度 解包输出缓冲区 输出数据长度
        int apirel = IdcardCommand.decrypt(bOut.toByteArray(), (short) (bOut.toByteArray().length), outArr, outLen, 2);
        Logger.logInfo("解包结果:" + apirel + "\n" + HexUtils.toHexString(outArr, 1, 0, outLen[0]));
//        从byte[3000]容纳大小的数组中截取出原始报文的长度
        byte[] outArrByteByNeed = new byte[outLen[0]];
        System.arraycopy(outArr, 0, outArrByteByNeed, 0, outLen[0]);
        byte[] bArr = outArrByteByNeed;

        Logger.logInfo("len:" + outLen[0]);

        // parse fills the packet passed in, so the returned object is the caller's own instance.
        result.parse(bArr);
        return result;
    }

    /**
     * Encrypts into a 4096-byte buffer and writes only outputlen[0] bytes, and only when encrypt
     * returns 0; a non-zero code or any exception is logged and not rethrown, so the caller sees
     * no failure.
     */
    public static void writePacket(SocketConnection connection, Packet packet, DataOutputStream dataOut) throws IOException {
        Packet packetParam = packet;
        DataOutputStream outParam = dataOut;
        try {
            byte[] data = packetParam.toBytes();
            Logger.logInfo("读头数据:" + data.length + "\n" + HexUtils.toHexString(data, 1, 0, data.length));

//            将要发送的原数据调用封包接口封包
            byte[] outData = new byte[4096];
            short[] outputlen = new short[1];
            Logger.logInfo("开始封包");
            int iret = IdcardCommand.encrypt(data, (short) data.length, outData, outputlen,
                    2);
            Logger.logInfo("组包结果:" + iret + "len:" + outputlen[0] + "\n"
                    + HexUtils.toHexString(outData, 1, 0, outputlen[0]));
            if (iret == 0) {
                outParam.write(outData, 0, outputlen[0]);
                outParam.flush();
            } else {
                Logger.logError("IdcardMsg.packMsg res err:" + iret);
            }

        } catch (Exception e) {
            Logger.logError("IdcardMsg.packMsg exception:", e);
        }
    }

    /**
     * Blocks until one full frame has been read.
     */
    public Packet receive(Packet packet) throws IOException {
        Packet result = packet;
        result = readPacket(result, this.input, this);
        return result;
    }

    /**
     * With isTellServer set, a command-0xFF packet is sent first. In every path the socket is then
     * closed, or each stream if there is no socket, and all three fields are set to null so the
     * connection cannot be reused. Errors during close are ignored.
     */
    public void close(boolean isTellServer) {
        if (isTellServer) {
            try {
                Packet packet = new Packet();
                //通知对端断开连接
                packet.setCmd((byte) 0xFF);
                send(packet);
            } catch (IOException ex) {
                try {
                    if (this.socket != null) {
                        this.socket.close();
                    } else {
                        if (this.input != null) {
                            this.input.close();
                        }
                        if (this.output != null) {
                            this.output.close();
                        }
                    }
                } catch (IOException ex2) {
                }
                this.input = null;
                this.output = null;
                this.socket = null;
            } finally {
                try {
                    if (this.socket != null) {
                        this.socket.close();
                    } else {
                        if (this.input != null) {
                            this.input.close();
                        }
                        if (this.output != null) {
                            this.output.close();
                        }
                    }
                } catch (IOException ex3) {
                }
                this.input = null;
                this.output = null;
                this.socket = null;
            }
        } else {
            try {
                if (this.socket != null) {
                    this.socket.close();
                } else {
                    if (this.input != null) {
                        this.input.close();
                    }
                    if (this.output != null) {
                        this.output.close();
                    }
                }
            } catch (IOException ex4) {
            }
            this.input = null;
            this.output = null;
            this.socket = null;
        }
    }

    /**
     * A null output means the connection was closed or its streams never opened; a null packet is
     * also rejected with IOException.
     */
    public void send(Packet packet) throws IOException {
        if (this.output == null) {
            throw new IOException("无法获取输出流");
        } else if (packet != null) {
//            发送数据
            writePacket(this, packet, this.output);
        } else {
            throw new IOException("服务端获取输出异常");
        }
    }
}
