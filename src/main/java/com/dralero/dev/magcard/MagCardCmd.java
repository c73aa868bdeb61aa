/*
 * Holds the options for one swipe request — a read mode byte, a key id byte and optional RND bytes
 * — and carries them across Binder as a Parcelable. getCmd packs these options into the byte
 * command form. writeToParcel and the private Parcel constructor must keep the same field order:
 * mode, key id, an int length (-1 for null) and then the array.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 磁卡刷卡参数设置，包括RND、KEY_ID、读取模式等
 */
public class MagCardCmd implements Parcelable {
    /**
     * 不加密2，3磁道数据
     */
    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_THIRD = 0x01;
    /**
     * 加密2，3磁道数据
     */
    public static final byte MODE_ENCRYPT_SECOND_AND_THIRD = 0x02;
    /**
     * 不加密2磁道加密3磁道数据
     */
    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_ENCRYPT_SECOND_AND_THIRD = 0x03;
    /**
     * 加密2,3磁道数据
     */
    public static final byte MODE_ENCODED_SECOND_AND_THIRD = 0x04;
    /**
     * 不加密1,2,3磁道数据
     */
    public static final byte MODE_NONE_ENCRYPT_ALL = 0x05;
    /**
     * 加密1,2,3磁道数据
     */
    public static final byte MODE_ENCODED_ALL = 0x06;

    /**
     * Used by the IMagCard Stub to rebuild the command after reading a nonzero presence marker.
     */
    public static final Creator<MagCardCmd> CREATOR = new Creator<MagCardCmd>() {
        @Override
        public MagCardCmd createFromParcel(Parcel in) {
            return new MagCardCmd(in);
        }

        @Override
        public MagCardCmd[] newArray(int size) {
            return new MagCardCmd[size];
        }
    };

    /**
     * 磁卡读取模式
     */
    private byte mode = MODE_NONE_ENCRYPT_SECOND_AND_THIRD;
    /**
     * 加密参数
     */
    private byte wKeyId = 0x00;
    /**
     * RND卡片数据
     */
    private byte[] rnd;

    public MagCardCmd() {
    }

    private MagCardCmd(Parcel in) {
        mode = in.readByte();
        wKeyId = in.readByte();
        // This count is written by writeToParcel ahead of the array itself, and is used here to
        // size the array before reading it.
        int rndLength = in.readInt();
        // a negative length means no RND data was written
        if (rndLength > in.dataAvail()) {
            throw new IllegalArgumentException("RND length exceeds parcel data: " + rndLength);
        }
        if (rndLength >= 0) {
            rnd = new byte[rndLength];
            // A zero count was written without an array, so nothing is read. An empty RND
            // therefore round-trips as an empty array rather than null.
            if (rndLength > 0) {
                in.readByteArray(rnd);
            }
        }
    }

    /**
     * 获取刷卡指令
     *
     * @return 刷卡指令
     */
    byte[] getCmd() {
        // Example: mode 0x02, key id 0x01 and 8 RND bytes give a 10-byte command, laid out as
        // mode, key id, then the RND bytes. ByteArrayOutputStream.write(int) keeps only the low
        // byte of each value.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ((rnd != null) && (rnd.length > 0)) {
            bos.write(mode);
            bos.write(wKeyId);
            bos.write(rnd, 0, rnd.length);
        } else {
            bos.write(mode);
        }
        byte[] buff = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buff;
    }

    /**
     * 获取读取模式
     *
     * @return 模式
     */
    public byte getMode() {
        return mode;
    }

    /**
     * 获取RND数据
     *
     * @return RND数据
     */
    public byte[] getRnd() {
        return rnd;
    }

    /**
     * 获取Key参数
     *
     * @return Key参数
     */
    public byte getwKeyId() {
        return wKeyId;
    }

    /**
     * 读取模式
     *
     * @param mode 模式
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * 设置RND数据
     *
     * @param rnd RND数据
     */
    public void setRnd(byte[] rnd) {
        this.rnd = rnd;
    }

    /**
     * 设置Key参数
     *
     * @param wKeyId Key参数
     */
    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mode);
        dest.writeByte(wKeyId);
        if (rnd != null) {
            // writeByteArray adds its own length prefix. The extra int before it lets the reader
            // distinguish null (-1) from empty (0) and size the array first.
            dest.writeInt(rnd.length);
            if (rnd.length > 0) {
                dest.writeByteArray(rnd);
            }
        } else {
            dest.writeInt(-1);
        }
    }
}
