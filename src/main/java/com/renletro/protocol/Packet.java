package com.renletro.protocol;

import com.renletro.bytes.ByteUtils;
import com.renletro.net.Connection;

import java.io.IOException;

/**
 * the Network packet class
 */
public class Packet {
    /**
     * Default head written by toBytes. parse, and readPacket unless it ignores the head, replace
     * it with the received bytes.
     */
    protected byte[] head = new byte[]{0x55, (byte) 0xaa};
    protected byte cmd;
    protected byte subCmd;
    protected byte[] body = new byte[]{};
    protected byte checksum = 0x00;

    protected Connection session;

    /**
     * Get Packet byte array, include head, length, cmd, subCmd, body and checksum
     * @return  the byte array to transfer
     */
    public byte[] toBytes() {
        // Goes through getBody() so subclasses serialize their own body. An empty body gives 7
        // bytes: 55 AA 02 00 cmd subCmd checksum.
        byte[] body = getBody();
        byte[] head = this.head;
        byte[] b = new byte[head.length + 2 + 2 + body.length + 1];
        System.arraycopy(head, 0, b, 0, head.length);
        int nPos = head.length + 0;

        // Takes the low two bytes of the little-endian length, which counts cmd and subCmd plus
        // the body.
        System.arraycopy(ByteUtils.intToBytes(2 + body.length, false), 0, b, nPos, 2);
        nPos += 2;

        b[nPos] = this.cmd;
        nPos++;

        b[nPos] = this.subCmd;
        nPos++;

        System.arraycopy(body, 0, b, nPos, body.length);
        // The checksum is written as set; nothing here computes it.
        b[b.length - 1] = this.checksum;
        return b;
    }

    /**
     * parse the bytes received from socket or serial
     * @param data  data received
     * @param dataOffset offset to parse
     * @throws IOException  if data is null or shorter than 7 bytes
     */
    public void parse(byte[] data, int dataOffset) throws IOException {
        if (dataOffset <= 0) {
            dataOffset = 0;
        }

        // 7 bytes is the smallest frame: head 2, length 2, then cmd, subCmd and checksum.
        if (data == null || data.length - dataOffset < 7) {
            throw new IOException("数据格式不正确，长度应当大于7");
        }

        setHead(data[dataOffset], data[dataOffset + 1]);
        int nLength = ByteUtils.readInt(false, dataOffset + 2, 2, data);
        // Head, length field and checksum take 5 bytes besides nLength. With nLength 5 at offset
        // 0, the body is bytes 6-8 and the checksum is byte 9.
        if (nLength < 2 || nLength > data.length - dataOffset - 5) {
            throw new IOException("数据格式不正确，长度字段与数据长度不符");
        }
        setCmd(data[dataOffset + 4]);
        setSubCmd(data[dataOffset + 5]);
        setBodyRange(dataOffset + 6, nLength - 2, data);
        setChecksum(data[nLength + dataOffset + 6 - 2]);
    }

    /**
     * parse the data bytes into instance
     * @param data  data received
     * @throws IOException  if data is null or shorter than 7 bytes
     */
    public void parse(byte[] data) throws IOException {
        parse(data, 0);
    }

    public Packet setHead(byte... head) {
        this.head = head;
        return this;
    }

    public byte getCmd() {
        return cmd;
    }

    public Packet setCmd(byte cmd) {
        this.cmd = cmd;
        return this;
    }

    public byte getSubCmd() {
        return subCmd;
    }

    public Packet setSubCmd(byte subCmd) {
        this.subCmd = subCmd;
        return this;
    }

    public byte[] getBody() {
        return body;
    }

    public int getBodyLength() {
            return body == null ? 0 : body.length;
    }

    public Packet setBody(byte... body) {
        return setBodyRange(0, body.length, body);
    }

    /**
     * Copies into a new array, clamping length to what body holds after offset. A negative length
     * leaves the current body unchanged.
     */
    public Packet setBodyRange(int offset, int length, byte... body) {
        if(offset + length > body.length) {
            length = body.length - offset;
        }

        if(length >= 0) {
            this.body = new byte[length];
            System.arraycopy(body, offset, this.body, 0, length);
        }

        return this;
    }

    public byte getChecksum() {
        return checksum;
    }

    public Packet setChecksum(byte checksum) {
        this.checksum = checksum;
        return this;
    }

    public Packet setSession(Connection session) {
        this.session = session;
        return this;
    }
}
