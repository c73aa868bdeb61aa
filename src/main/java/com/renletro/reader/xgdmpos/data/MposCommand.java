package com.renletro.reader.xgdmpos.data;

import com.renletro.encoding.HexUtils;

/**
 * 新国都 MPOS 指令帧：STX(02) | 长度(2, BCD, 指令码+数据) | 指令码(2) | 数据 | ETX(03) | LRC(长度至ETX异或)
 */
public class MposCommand {
    private byte command;
    private byte subCommand;
    private byte[] data = new byte[0];
    private byte[] rawFrame;

    public void setHeader(byte command, byte subCommand) {
        this.command = command;
        this.subCommand = subCommand;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public void setData(byte data) {
        this.data = new byte[]{data};
    }

    /** 数据为 5 字节的卡操作参数 */
    public void setApdu(byte cla, byte ins, byte p1, byte p2, byte le) {
        this.data = new byte[]{cla, ins, p1, p2, le};
    }

    public byte[] build() {
        byte[] frame = new byte[data.length + 7];
        byte[] len = HexUtils.intToBcd(data.length + 2, 2);
        frame[0] = 0x02;
        frame[1] = len[0];
        frame[2] = len[1];
        frame[3] = command;
        frame[4] = subCommand;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 2] = 0x03;
        byte lrc = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        frame[frame.length - 1] = lrc;
        return frame;
    }

    /** 设置整帧（发送前为 build() 的结果，接收后为应答帧），并解析出指令码与数据 */
    public void setFrame(byte[] frame) {
        rawFrame = frame;
        if (frame != null && frame.length >= 7) {
            command = frame[3];
            subCommand = frame[4];
            data = new byte[frame.length - 7];
            System.arraycopy(frame, 5, data, 0, data.length);
        }
    }

    public byte getCommand() {
        return command;
    }

    public byte getSubCommand() {
        return subCommand;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getRawFrame() {
        return rawFrame;
    }
}
