/*
 * Holds the track data returned by a swipe: the raw bytes, the mode they were read in, and the
 * first, second and third tracks split out of the raw bytes by the constructor. Splitting happens
 * only for modes 0x01 (tracks 2 and 3) and 0x05 (tracks 1, 2 and 3). In both, the raw data is a
 * series of one-byte length prefixes, each followed by that many bytes. Only the mode, the
 * hasFirstTrackData flag and the raw bytes cross a Parcel. The receiving side runs the constructor
 * again, so the split tracks are rebuilt there and values set with the setters are not carried
 * over.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

/**
 * <ul>
 * <li> 磁道数据类</li>
 * <li> 获取刷卡后的全部磁道信息或单磁道信息</li>
 * </ul>
 */
public class MagCardTrackData implements Parcelable {
    /**
     * 读取模式
     *
     * @see MagCardCmd
     */
    private int mode = MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD;
    /**
     * 是否有第1磁道数据
     */
    private boolean hasFirstTrackData;
    /**
     * 第1磁道数据
     */
    private byte[] firstTrackData;
    /**
     * 第2磁道数据
     */
    private byte[] secondTrackData;
    /**
     * 第3磁道数据
     */
    private byte[] thirdTrackData;
    /**
     * 磁卡数据
     */
    private byte[] trackData;
    /**
     * 组装后的第二、第三磁道数据
     */
    private byte[] trackDataEncrypeData;

    /**
     * 构造函数
     *
     * @param mode 读取模式
     * @param hasFirstTrackData 是否有第一磁道数据
     * @param trackData 磁卡数据
     */
    public MagCardTrackData(int mode, boolean hasFirstTrackData, byte[] trackData) {
        this.mode = mode;
        this.hasFirstTrackData = hasFirstTrackData;
        this.trackData = trackData;
        // Null or empty raw data leaves all three track fields null.
        if ((trackData != null) && (trackData.length != 0)) {
            // Any other mode keeps only the raw bytes, so getFirstTrackData, getSecondTrackData
            // and getThirdTrackData return null for it.
            if ((mode != MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD)
                    && (mode != MagCardCmd.MODE_NONE_ENCRYPT_ALL)) {
                return;
            }
            int offset = 0;
            // Example for mode 0x05: raw [00, 03, a, b, c, 02, d, e] gives no first track (offset
            // 1), a second track abc (offset 5) and a third track de.
            if (mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
                // Masking with 0xFF reads the prefix as 0–255 instead of a negative byte value.
                int firstTrackLength = (trackData[offset] & 0xFF);
                if (firstTrackLength > 0) {
                    // A length running past the end stops parsing, leaving this track and all
                    // later tracks null.
                    if (firstTrackLength > trackData.length - offset - 1) {
                        return;
                    }
                    this.firstTrackData = new byte[firstTrackLength];
                    System.arraycopy(trackData, offset + 1, this.firstTrackData, 0, firstTrackLength);
                    offset += firstTrackLength + 1;
                } else {
                    // A zero length still uses up its prefix byte, and the track stays null.
                    offset++;
                }
            }
            // Raw data that ends after an earlier track leaves the remaining tracks null.
            if (offset >= trackData.length) {
                return;
            }
            int secondTrackLength = (trackData[offset] & 0xFF);
            if (secondTrackLength > 0) {
                if (secondTrackLength > trackData.length - offset - 1) {
                    return;
                }
                this.secondTrackData = new byte[secondTrackLength];
                System.arraycopy(trackData, offset + 1, this.secondTrackData, 0, secondTrackLength);
                offset += 1 + secondTrackLength;
            } else {
                offset++;
            }
            if (offset >= trackData.length) {
                return;
            }
            int thirdTrackLength = (trackData[offset] & 0xFF);
            if (thirdTrackLength > 0) {
                if (thirdTrackLength > trackData.length - offset - 1) {
                    return;
                }
                // The third track is the last one parsed, so the offset is not advanced and any
                // bytes after it are ignored.
                this.thirdTrackData = new byte[thirdTrackLength];
                System.arraycopy(trackData, offset + 1, this.thirdTrackData, 0, thirdTrackLength);
            }
        }
    }

    /**
     * <ul>
     * <li> 对2,3磁道数据重新组装</li>
     * <li> 每个磁道组装为 1字节长度 + 数据（= 替换为 D，奇数长度补 F）</li>
     * <li> 末尾以 90 00... 补齐到8字节的整数倍</li>
     * </ul>
     *
     * @return 重新组装后的磁道数据
     */
    private byte[] encrypTrackData() {

        // Bytes become a String with the platform default charset. A missing track is treated as
        // an empty string and encodes as length 00 with no data.
        String trackData2 = new String(getSecondTrackData() == null ? new byte[0] : getSecondTrackData());
        trackData2 = trackData2.replace("=", "D");
        String trackData3 = new String(getThirdTrackData() == null ? new byte[0] : getThirdTrackData());
        trackData3 = trackData3.replace("=", "D");

        int len2 = trackData2.length();
        int len3 = trackData3.length();

        // Lengths are written as hex and padded to an even number of digits, for example 7 becomes
        // 07.
        String len2Hex = Integer.toHexString(len2);
        String len3Hex = Integer.toHexString(len3);

        if (len2Hex.length() % 2 == 1) {
            len2Hex = "0" + len2Hex;
        }
        if (len3Hex.length() % 2 == 1) {
            len3Hex = "0" + len3Hex;
        }

        // An odd-length track gets a trailing F, so every track ends on a whole byte.
        if (len2 % 2 != 0) {
            trackData2 = trackData2 + "F";
        }
        if (len3 % 2 != 0) {
            trackData3 = trackData3 + "F";
        }

        String data = len2Hex + trackData2 + len3Hex + trackData3;

        // Pads the hex string to a multiple of 16 digits (8 bytes) with 90 and then 00s. Example:
        // track 2 "1234=56" becomes 07 1234D56F, and an empty track 3 adds 00. That is 12 digits,
        // so paddingSize is 2 and 9000 is appended, giving 16 digits. An already aligned string
        // gets a full 8-byte block 90 00 00 00 00 00 00 00.
        int paddingSize = ((16 - (data.length() % 16)) / 2);
        if (paddingSize > 0) {
            data += "90";
            for (int i = 0; i < paddingSize - 1; i++) {
                data = data + "00";
            }
        }

        return HexUtil.hexStringToByte(data.toUpperCase());
    }

    /**
     * <ul>
     * <li> 格式化磁道数据</li>
     * <li> 将磁道附加的 ; + ? 模式去掉</li>
     * </ul>
     *
     * @param src 原始磁道数据
     * @return 格式化后的磁道数据
     */
    private byte[] formatTrackData(byte[] src) {
        String data = new String(src);
        // Strips a leading ";", then a leading "+", then a second leading ";", and finally a
        // trailing "?". For example ";1234=5678?" becomes "1234=5678".
        if (data.startsWith(";")) {
            data = data.substring(1, data.length());
        }
        if (data.startsWith("+")) {
            data = data.substring(1, data.length());
        }
        if (data.startsWith(";")) {
            data = data.substring(1, data.length());
        }
        if (data.endsWith("?")) {
            data = data.substring(0, data.length() - 1);
        }
        return data.getBytes();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取卡号。
     *
     * @return 卡号
     */
    public String getCardNumber() {
        if (secondTrackData == null) {
            return null;
        } else {
            String trackStr = new String(formatTrackData(secondTrackData));
            // Takes the text before the first "=", for example "1234=5678" gives "1234". With no
            // "=" the whole formatted track is returned.
            return trackStr.split("=")[0];
        }
    }

    /**
     * 获取第一磁道数据。
     *
     * @return 返回第一磁道数据, 如果没有磁道一数据则返回null
     */
    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    /**
     * 返回原始的完整磁道数据, 完整磁道数据是指
     * <ul>
     * <li> 未经拆分的完整数据： 磁道一，磁道二，磁道三</li>
     * <li> 需要按照指定规则来进行拆分才能组成正确的磁道数据</li>
     * </ul>
     *
     * @return 原始完整的磁道数据
     */
    public byte[] getRawTrackData() {
        return this.trackData;
    }

    /**
     * 获取第二磁道数据
     *
     * @return 返回第二磁道数据, 如果没有磁道二数据则返回null
     */
    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    /**
     * 获取第三磁道数据
     *
     * @return 返回第三磁道数据, 如果没有磁道三数据则返回null
     */
    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    /**
     * 获取组装后的第二、第三磁道数据
     *
     * @return 组装后的第二、第三磁道数据
     * @see com.dralero.dev.magcard.MagCardTrackData#encrypTrackData()
     */
    public byte[] getTrackDataEncrypeData() {
        // Computed on first use and cached. A second or third track changed through a setter after
        // that point does not change the returned bytes.
        if (this.trackDataEncrypeData == null) {
            this.trackDataEncrypeData = encrypTrackData();
        }
        return this.trackDataEncrypeData;
    }

    /**
     * 设置第一磁道数据。
     *
     * @param firstTrackData 第一磁道数据
     */
    public void setFirstTrackData(byte[] firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    /**
     * 设置第二磁道数据
     *
     * @param secondTrackData 第二磁道数据
     */
    public void setSecondTrackData(byte[] secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    /**
     * 设置第三磁道数据
     *
     * @param thirdTrackData 第三磁道数据
     */
    public void setThirdTrackData(byte[] thirdTrackData) {
        this.thirdTrackData = thirdTrackData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeInt((this.hasFirstTrackData) ? 1 : 0);
        // Only these three values are written; the split tracks and the cached encoded data are
        // not sent.
        ParcelableUtil.writeByteArray(dest, this.trackData);
    }

    public static Parcelable.Creator<MagCardTrackData> CREATOR = new Parcelable.Creator<MagCardTrackData>() {
        @Override
        public MagCardTrackData createFromParcel(Parcel source) {
            int mode = source.readInt();
            // Only the value 1 counts as true, matching what writeToParcel writes.
            boolean hasFirst = (source.readInt() == 1) ? true : false;
            byte[] trackData = ParcelableUtil.readByteArray(source);
            // Goes through the public constructor so the tracks are split again from the raw bytes
            // on the receiving side.
            return new MagCardTrackData(mode, hasFirst, trackData);
        }

        @Override
        public MagCardTrackData[] newArray(int size) {
            return new MagCardTrackData[size];
        }

    };
}
