/*
 * Turns high-level card, PIN-pad, key and EMV operations into device commands and reads back their
 * replies. Most methods build a CommandApdu, taking class and instruction bytes from PrivateCmd or
 * from the stored sub-application config and putting operation selectors in P1/P2 and any payload
 * in the data field. They send it through cmdResponse or straight through transceive to the
 * injected PosServiceSupport, and return a boolean, the raw reply or a CommandResponseData. Status
 * words come from the last two reply bytes and are compared with 0x9000; byte[] results keep those
 * two bytes unless a method cuts them off. getCommonSubAppConfigParam fills the static
 * CommonSubAppConfigParams that the swipe, PIN, MAC, track-encryption and master-key methods read,
 * and pinFormat and CURRENT_SUBAPP_ID are static, so all instances share them.
 */
package com.cylalix.smartpos.tysmartposapi.inner.api;

import com.cylalix.smartpos.support.posservice.PosServiceSupport;
import com.cylalix.smartpos.tysmartposapi.ccid.model.CommandApdu;
import com.cylalix.smartpos.tysmartposapi.ccid.model.ResponseApdu;
import com.cylalix.smartpos.tysmartposapi.ccid.port.CommonSubAppConfigParams;
import com.cylalix.smartpos.tysmartposapi.ccid.port.PrivateCmd;
import com.cylalix.smartpos.tysmartposapi.inner.model.CardInfo;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class DeviceApi {
    public static final String DEFAULT_SUBAPP_ID = "A000000000";
    /**
     * Set only by startSubApplication after the device answers 0x9000. Being static, every
     * DeviceApi instance sees the ID most recently selected through any of them.
     */
    public static String CURRENT_SUBAPP_ID;//current subApp id
    private static final String TAG = "DeviceApi";
    /**
     * The exact two-byte reply isCmdExcuteSuccess requires. A reply that carries data before 90 00
     * does not match, so methods built on isCmdExcuteSuccess report success only for replies with
     * no data.
     */
    private static final byte[] RESPONSE_SUCCESS = {(byte) 0x90, (byte) 0x00};
    /**
     * Packet size used by sendSubpackageData and numOfPackage. Payloads up to this many bytes go
     * out as one command; larger ones are split into chunks of exactly this size followed by a
     * remainder packet.
     */
    private static final int MAX_DATA_LENGTH = 1024;
    /**
     * PIN block format that getEncPinblock sends as P2; written only through setPinBlockFormat.
     * Being static, a value set through one instance applies to every instance.
     */
    private static int pinFormat = 0;
    /**
     * Returned as a status code by local validation before anything is sent, so callers can tell a
     * rejected argument apart from a device status word such as 0x9000.
     */
    private static final int INVALID_ARGUMENT = -22; //参数错误

    /**
     * Transport for all device traffic: transceive and cancel delegate to it, and the methods here
     * add no buffering or retries around it.
     */
    private final PosServiceSupport mPosServiceSupport;

    public DeviceApi(PosServiceSupport posServiceSupport) {
        this.mPosServiceSupport = posServiceSupport;
    }

    /**
     * Serialises the APDU through CommandApdu.toByteArray; cmdResponse calls this twice, once to
     * build the log text and once for the bytes actually sent.
     */
    private byte[] apdu2Bytes(CommandApdu cmd) {
        return cmd.toByteArray();
    }

    /**
     * Computes a MAC over hex srcData. The bytes are zero-padded to a multiple of 8 and all 8-byte
     * blocks are XORed together. The 8-byte result is written as 16 uppercase hex characters whose
     * ASCII codes form two 8-byte halves. The first half is encrypted with encryptData mode 4, P2
     * 0, that result is XORed with the second half and encrypted again, and the first 8 ASCII
     * characters of the final uppercase hex form the MAC. An optional hex vector in otherParams[0]
     * switches every encryptData call to its CBC instruction.
     */
    private CommandResponseData calcMacUnion(String srcData, String... otherParams) {
        byte[] vector = null;
        if (otherParams != null && otherParams.length > 0) {
            vector = GPMethods.str2bytes(otherParams[0]);
        }
        byte[] srcBuff = GPMethods.str2bytes(srcData);
        // Rounds the block count up. For example, 20 input bytes give 2 full blocks plus a
        // remainder, so llen is 3 and tmpData is 24 bytes with the last 4 left as zero padding.
        int llen = srcBuff.length / 8;// 对齐加密数据长度
        if (srcBuff.length % 8 != 0)
            llen = llen + 1;
        byte[] tmpData = new byte[llen * 8];
        System.arraycopy(srcBuff, 0, tmpData, 0, srcBuff.length);

        byte[] tmp1 = new byte[8];
        byte[] tmp2 = new byte[8];
        int position1 = 0;
        int position2 = 8;
        // srcData must decode to at least one byte; with an empty buffer tmpData has no first
        // block to copy from.
        System.arraycopy(tmpData, position1, tmp1, 0, 8);

        // Folds every later block into tmp1 by XOR, so blocks b0, b1, b2 give b0^b1^b2. position1
        // stays 0 and only position2 advances, 8 bytes per pass.
        for (int i = 1; i < tmpData.length / 8; i++) {
            System.arraycopy(tmpData, position2, tmp2, 0, 8);
            tmp1 = GPMethods.doXOR(tmp1, tmp2);
            position2 += 8;
        }
        // The XOR result goes back through hex text. Its 8 bytes become 16 uppercase hex
        // characters, and the ASCII codes of those characters, not the nibble values, are split
        // into the two 8-byte halves below.
        byte[] firstDesData = GPMethods.bytesToHexString(tmp1).toUpperCase().getBytes();
        byte[] tmpFirstDesData = new byte[8];
        System.arraycopy(firstDesData, 0, tmpFirstDesData, 0, 8);

        byte[] tmpSecondDesData = new byte[8];
        System.arraycopy(firstDesData, 8, tmpSecondDesData, 0, 8);

        CommandResponseData responseData = null;
        if (vector == null) {
            responseData = encryptData(4, tmpFirstDesData, 0); //对MAK加密
        } else {
            responseData = encryptData(4, tmpFirstDesData, 0, vector); //对MAK加密
        }
        // Each stage goes on only after 0x9000. A null or failed reply from either encryption is
        // returned as it is, so the caller receives the device status instead of a MAC.
        if (responseData != null && responseData.getStatusCode() == 0x9000) {
            // encryptData stores its result as a hex string, so the result is decoded back to
            // bytes before the XOR with the second half.
            byte[] xorTmpSecondDesData = GPMethods.doXOR(GPMethods.str2bytes((String) responseData.getData()), tmpSecondDesData);
            if (vector == null) {
                responseData = encryptData(4, xorTmpSecondDesData, 0); //对MAK加密
            } else {
                responseData = encryptData(4, xorTmpSecondDesData, 0, vector); //对MAK加密
            }
            if (responseData != null && responseData.getStatusCode() == 0x9000) {
                byte[] macDataTmp = GPMethods.str2bytes((String) responseData.getData());
                // Repeats the hex-as-ASCII step: the encrypted bytes become uppercase hex text,
                // only the ASCII codes of its first 8 characters are kept, and those 8 bytes are
                // stored as a 16-character hex string in the data field.
                String resHexStr = GPMethods.bytesToHexString(macDataTmp).toUpperCase();
                byte[] macData = new byte[8];
                System.arraycopy(resHexStr.getBytes(), 0, macData, 0, 8);
                responseData.setStatusCode(0x9000);
                responseData.setData(GPMethods.bytesToHexString(macData));
            }
        }
        return responseData;
    }

    /**
     * Chains the blocks the same way as calcMacX99, then runs the chained value through two more
     * encryptData calls in mode 4: one with P2 1, which the existing comments label decryption,
     * and one with P2 0. The first 8 bytes of the last reply, as hex, form the MAC. The optional
     * vector in otherParams[0] is passed to every call, and the first failing step ends the method
     * with that step's response.
     */
    private CommandResponseData calcMacX919(String srcData, String... otherParams) {
        byte[] vector = null;
        if (otherParams != null && otherParams.length > 0) {
            vector = GPMethods.str2bytes(otherParams[0]);
        }
        byte[] srcBuff = GPMethods.str2bytes(srcData);
        int llen = srcBuff.length / 8;// 对齐加密数据长度
        if (srcBuff.length % 8 != 0)
            llen = llen + 1;
        byte[] tmpData = new byte[llen * 8];
        System.arraycopy(srcBuff, 0, tmpData, 0, srcBuff.length);

        byte[] tmp = new byte[8];
        byte[] tmp2 = new byte[8];
        int position = 0;
        System.arraycopy(tmpData, position, tmp, 0, 8);
        position += 8;
        CommandResponseData responseData = null;
        // Chaining loop: each pass encrypts the running value and XORs the next block into the
        // result. For three blocks b0, b1, b2 it produces E(E(b0)^b1)^b2, and the call after the
        // loop encrypts that once more.
        for (int i = 1; i < tmpData.length / 8; i++) {
            System.arraycopy(tmpData, position, tmp2, 0, 8);
            if (vector == null) {
                responseData = encryptData(4, tmp, 0); //对MAC加密
            } else {
                responseData = encryptData(4, tmp, 0, vector); //对MAC加密
            }
            if (responseData != null && responseData.getStatusCode() == 0x9000) {
                byte[] macDataTmp = GPMethods.str2bytes((String) responseData.getData());
                tmp = GPMethods.doXOR(macDataTmp, tmp2);
            } else {
                // Stops at the first failed block, so a partial chain is never carried into the
                // later encryption steps.
                return responseData;
            }
            position += 8;
        }

        if (vector == null) {
            responseData = encryptData(4, tmp, 0); //对MAC加密
        } else {
            responseData = encryptData(4, tmp, 0, vector); //对MAC加密
        }
        if (responseData != null && responseData.getStatusCode() == 0x9000) {
            byte[] macDataTmp = GPMethods.str2bytes((String) responseData.getData());
            if (vector == null) {
                responseData = encryptData(4, macDataTmp, 1); //对MAC后8位解密
            } else {
                responseData = encryptData(4, macDataTmp, 1, vector); //对MAC后8位解密
            }
            if (responseData != null && responseData.getStatusCode() == 0x9000) {
                macDataTmp = GPMethods.str2bytes((String) responseData.getData());
                if (vector == null) {
                    responseData = encryptData(4, macDataTmp, 0); //再次对MAC加密
                } else {
                    responseData = encryptData(4, macDataTmp, 0, vector); //再次对MAC加密
                }
                if (responseData != null && responseData.getStatusCode() == 0x9000) {
                    macDataTmp = GPMethods.str2bytes((String) responseData.getData());
                    byte[] macData = new byte[8];
                    // Cuts the final reply to its first 8 bytes, which are written into the data
                    // field as the hex MAC.
                    System.arraycopy(macDataTmp, 0, macData, 0, 8);
                    responseData.setStatusCode(0x9000);
                    responseData.setData(GPMethods.bytesToHexString(macData));
                }
            }
        }
        return responseData;
    }

    /**
     * Computes a chained MAC over hex srcData that is zero-padded to whole 8-byte blocks. Each
     * running value is encrypted with encryptData mode 4, P2 0 and XORed with the next block, and
     * the last value is encrypted once more. The first 8 bytes of that reply, as hex, form the
     * MAC. A single-block input skips the loop and gets exactly one encryption. When
     * otherParams[0] is present, it is decoded as a hex vector and passed to every encryptData
     * call.
     */
    private CommandResponseData calcMacX99(String srcData, String... otherParams) {
        byte[] vector = null;
        if (otherParams != null && otherParams.length > 0) {
            vector = GPMethods.str2bytes(otherParams[0]);
        }
        byte[] srcBuff = GPMethods.str2bytes(srcData);
        int llen = srcBuff.length / 8;// 对齐加密数据长度
        if (srcBuff.length % 8 != 0)
            llen = llen + 1;
        byte[] tmpData = new byte[llen * 8];
        System.arraycopy(srcBuff, 0, tmpData, 0, srcBuff.length);

        byte[] tmp = new byte[8];
        byte[] tmp2 = new byte[8];
        int position = 0;
        System.arraycopy(tmpData, position, tmp, 0, 8);
        position += 8;
        CommandResponseData responseData = null;
        for (int i = 1; i < tmpData.length / 8; i++) {
            System.arraycopy(tmpData, position, tmp2, 0, 8);
            if (vector == null) {
                responseData = encryptData(4, tmp, 0); //对MAC加密
            } else {
                responseData = encryptData(4, tmp, 0, vector); //对MAC加密
            }
            if (responseData != null && responseData.getStatusCode() == 0x9000) {
                byte[] macDataTmp = GPMethods.str2bytes((String) responseData.getData());
                tmp = GPMethods.doXOR(macDataTmp, tmp2);
            } else {
                return responseData;
            }
            position += 8;
        }

        if (vector == null) {
            responseData = encryptData(4, tmp, 0); //对MAC加密
        } else {
            responseData = encryptData(4, tmp, 0, vector); //对MAC加密
        }

        // Only a 0x9000 reply is reshaped into an 8-byte hex MAC; any other reply is returned
        // unchanged, with the device's status code.
        if (responseData != null && responseData.getStatusCode() == 0x9000) {
            byte[] macDataTmp = GPMethods.str2bytes((String) responseData.getData());
            byte[] macData = new byte[8];
            System.arraycopy(macDataTmp, 0, macData, 0, 8);
            responseData.setStatusCode(0x9000);
            responseData.setData(GPMethods.bytesToHexString(macData));
        }
        return responseData;
    }

    /**
     * Central send path for the APDUs built here. It logs the serialised command and returns
     * transceive's raw reply, whose last two bytes hold the status word.
     */
    private byte[] cmdResponse(CommandApdu cmd) {
        TYLog.i(TAG, "cmd send:" + GPMethods.bytesToHexString(apdu2Bytes(cmd)));
        return transceive(apdu2Bytes(cmd));
    }

    /**
     * Used by the EMV parameter-management methods. A null payload selects the constructor
     * overload that takes an int 0x00 and no data field; any non-null payload, even an empty one,
     * is sent as data.
     */
    private CommandApdu createDiffCommandApduByDataField(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        if (data == null)
            return new CommandApdu(cla, ins, p1, p2, 0x00);
        else
            return new CommandApdu(cla, ins, p1, p2, data);
    }

    /**
     * 截取命令头
     *
     * @param data 数据
     * @return 数据
     */
    private byte[] cutCmdHead(byte[] data) {
        // Drops the first four bytes. Inputs of four bytes or fewer give null rather than an empty
        // array.
        if (data == null || data.length <= 4)
            return null;
        else {
            return Arrays.copyOfRange(data, 4, data.length);
        }
    }

    /**
     * 从返回数据中剥离状态字
     *
     * @param res 返回数据
     * @return 真正数据
     */
    private byte[] cutCmdResponseStatusCode(byte[] res) {
        byte[] resData = null;
        if (res == null) {
            return null;
        }
        // The callers here pass the reply only after a 0x9000 check, which ensures at least two
        // bytes. The result leaves out the trailing status word, so a 10-byte reply yields 8
        // bytes.
        resData = new byte[res.length - 2];
        System.arraycopy(res, 0, resData, 0, res.length - 2);
        return resData;
    }

    private int getCmdResponseStatusCode(byte[] res) {
        int result = -32;// 无效的返回
        // Combines the last two bytes into one int, so a reply ending in 90 00 yields the 0x9000
        // that callers compare against. Null or one-byte replies keep the -32 default.
        if (res != null && res.length >= 2) {
            result = GPMethods.bytes2Int(new byte[]{res[res.length - 2],
                    res[res.length - 1]});
        }
        return result;
    }

    /**
     * Builds the common result object. For a non-empty reply the status always comes from
     * ResponseApdu, and data is set to the reply body as hex only on success. A null or empty
     * reply returns an object with neither field set here. Any exception while parsing is printed
     * and swallowed, and whatever was already set is kept.
     */
    private CommandResponseData getCommandResponseData(byte[] resp) {
        ResponseApdu responseApdu = new ResponseApdu(resp);
        CommandResponseData responseData = new CommandResponseData();
        if (resp != null && resp.length > 0) {
            try {
                responseData.setStatusCode(responseApdu.getSwValue());
                if (responseApdu.isSuccess()) {
                    responseData.setData(GPMethods.bytesToHexString(responseApdu.getData()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseData;
    }

    /**
     * Performs no validation, whatever its name says. It logs the reply and returns it unchanged
     * with the status word included, so every byte[] result that passes through here ends with two
     * status bytes the caller must inspect. Null stays null.
     */
    private byte[] getValidDataFromResponse(byte[] data) {
        TYLog.i(TAG, "call getValidDataFromResponse ");
        TYLog.i(TAG, "cmd response:" + GPMethods.bytesToHexString(data));
        if (data == null) {
            TYLog.e(TAG, "cmd response is null");
            return null;
        } else {
            TYLog.w(TAG, "cmd excute fail:" + GPMethods.bytesToHexString(data));
            return data;
        }
    }

    /**
     * True only when the whole reply equals 90 00. A null reply, any other status, or a 0x9000
     * reply that also carries data gives false.
     */
    private boolean isCmdExcuteSuccess(CommandApdu cmd) {
        byte[] data = cmdResponse(cmd);
        data = getValidDataFromResponse(data);
        return Arrays.equals(data, RESPONSE_SUCCESS);
    }

    /**
     * Treats a 0x6A83 status as a valid reply, as well as any status ResponseApdu reports as
     * success.
     */
    private boolean isResponseApduValid(ResponseApdu resp) {
        return resp.isSuccess() || resp.getSwValue() == 0x6A83;
    }

    /**
     * Counts full 1024-byte chunks by integer division. For example, 2500 bytes give 2, leaving a
     * 452-byte remainder for the closing packet.
     */
    private int numOfPackage(byte[] data) {
        return data.length / MAX_DATA_LENGTH;
    }

    /**
     * Shared by the open/close pipe commands. The status word is copied through, or -32 when the
     * reply is missing or too short, and the data field becomes the Boolean status == 0x9000.
     */
    private CommandResponseData openCloseCardPipeResult(byte[] res) {
        CommandResponseData responseData = new CommandResponseData();
        int statusCode = getCmdResponseStatusCode(res);
        responseData.setStatusCode(statusCode);
        responseData.setData(statusCode == 0x9000);
        return responseData;
    }

    /**
     * Sends data under one CLA/INS with a fixed P2, using P1 as the packet sequence. P1 is 0 for a
     * single packet of up to 1024 bytes; otherwise 1 for the first chunk, 2 for each middle chunk
     * and 3 for the remainder, so 2500 bytes go out as 1024, 1024 and 452 bytes. Only a null reply
     * stops the sequence, because getValidDataFromResponse does not read status words. The result
     * is the last raw reply or null. An exact multiple of 1024 ends with an empty P1 3 packet.
     */
    private byte[] sendSubpackageData(byte cmd, byte subCmd, byte p2, byte[] data) {
        byte[] result = null;
        //cci每个包最多1024 byte，所以要分包处理（如果数据包大小超过1024的话）
        if (data.length <= MAX_DATA_LENGTH) {
            CommandApdu apdu = new CommandApdu(cmd, subCmd, (byte) 0, p2, data);
            result = getValidDataFromResponse(cmdResponse(apdu));
        } else if (data.length > MAX_DATA_LENGTH) {
            byte[] middleResult = null;
            int numOfPackages = numOfPackage(data);// 要加密的数据需要拆包的数量
            for (int i = 0; i < numOfPackages; i++) {
                byte[] packData = Arrays.copyOfRange(data, i * MAX_DATA_LENGTH, i * MAX_DATA_LENGTH + MAX_DATA_LENGTH);// 从数据原文取出的数据包
                if (i == 0) {
                    CommandApdu apdu = new CommandApdu(cmd, subCmd, (byte) 1, p2, packData);
                    middleResult = getValidDataFromResponse(cmdResponse(apdu));
                } else if (middleResult != null) {
                    CommandApdu apdu = new CommandApdu(cmd, subCmd, (byte) 2, p2, packData);
                    middleResult = getValidDataFromResponse(cmdResponse(apdu));
                } else {
                    break;
                }
            }

            if (middleResult != null) {
                byte[] lastPackData = Arrays.copyOfRange(data, numOfPackages * MAX_DATA_LENGTH, data.length);// 从数据原文取出的数据包
                CommandApdu apdu = new CommandApdu(cmd, subCmd, (byte) 3, p2, lastPackData);
                result = getValidDataFromResponse(cmdResponse(apdu));
            }
        }
        return result;
    }

    /**
     * Reduces the hex form of the config reply, status word included, to the 26-character string
     * that getCommonSubAppConfigParam slices. The string holds the four instruction bytes (hex
     * 8-16), then "00", the random length, the downgrade length, the PIN timeout length, the
     * random length twice, the batch/flow tag, the encrypted-track type and the random length
     * again. One counted random length therefore feeds four separate settings. Null gives null;
     * any other input must reach at least hex offset 64.
     */
    private String splitSubAppInfo(String subApplicationInfo) {
        String resultOfSubAppInfo = null;
        if (subApplicationInfo == null) {
            return null;
        }
        // Fallback batch/flow tag, kept when the reply is too short to hold one at hex offset 220.
        String batchflowTag = "07";
        // Hex length of the reply without the four characters of its status word.
        int commandLen = subApplicationInfo.length() - 4;
        String commandResponseTag = subApplicationInfo.substring(8, 16);
        // Marker byte at hex 18-20. It is compared with each byte of the 16-byte field at hex
        // 22-54 in the counting loop below.
        String cardCheckRandomLen = subApplicationInfo.substring(18, 20);
        String cardCheckRandomValue = subApplicationInfo.substring(22, 54);
        int len = 0;
        // 随机数长度 = 随机数域中与标记字节相同的字节个数
        for (int i = 0; i < 16; i++) {
            if (cardCheckRandomLen.equals(cardCheckRandomValue.substring(i * 2, i * 2 + 2))) {
                len++;
            }
        }

        String randomLength;
        // Pads the count to two hex digits: 5 matches give "05", and 16 matches give "10", which
        // already has two digits.
        if (len < 16) {
            randomLength = "0" + Integer.toHexString(len);
        } else {
            randomLength = Integer.toHexString(len);
        }

        TYLog.d(TAG, "length of random in SubAppConfigParams:" + randomLength);

        String downGradeLen = subApplicationInfo.substring(54, 56);
        String pinTimeoutLen = subApplicationInfo.substring(58, 60);
        String encTrackType = subApplicationInfo.substring(62, 64);
        // The tag at hex 220-222 is read only when the body without its status word has at least
        // 222 hex characters, which is 111 bytes.
        if (222 <= commandLen) {
            batchflowTag = subApplicationInfo.substring(220, 222);
        }
        // This concatenation order fixes the offsets getCommonSubAppConfigParam reads: 10-12 swipe
        // random length, 12-14 downgrade, 14-16 PIN timeout, 16-18 PIN random, 18-20 MAC random,
        // 20-22 batch/flow tag, 22-24 track type, 24-26 encrypted-data random.
        resultOfSubAppInfo = commandResponseTag + "00" + randomLength + downGradeLen + pinTimeoutLen + randomLength + randomLength + batchflowTag + encTrackType + randomLength;
        return resultOfSubAppInfo;
    }

    /**
     * Chooses the MAC method by cardType: 1 selects calcMacX99, 2 selects calcMacX919, and 0 or
     * any other value selects calcMacUnion. Whatever its name, cardnumber carries the hex source
     * data, and other carries the optional hex vector.
     */
    public CommandResponseData calcMac(String cardnumber,int cardType,String... other) {
        CommandResponseData responseData = null;
        if(cardType==0){
            responseData = calcMacUnion(cardnumber,other);
        }else if(cardType==1){
            responseData = calcMacX99(cardnumber,other);
        }else if(cardType==2){
            responseData = calcMacX919(cardnumber,other);
        }else {
            responseData = calcMacUnion(cardnumber,other);
        }
        return responseData;
    }

    /**
     * 计算mac
     * @param cmd
     *         子命令模式
     * @param data
     * @return 返回数据
     */
    public byte[] calcMac(byte cmd, byte[] data) {
        // Goes through the chunking sender, so cmd travels in P2 while P1 carries the packet
        // sequence. The return is the raw final reply with its status word, or null.
        return sendSubpackageData(PrivateCmd.CmdCalcMac.getCls(), PrivateCmd.CmdCalcMac.getIns(), cmd, data);
    }

    /**
     * 计算数据MAC
     *
     * @param srcData   计算mac的原始数据
     * @param calMode   计算模式（P2）：0x00 或 0x80
     * @param otherParams String随机数
     * @return CommandResponseData
     */
    public CommandResponseData calculateMac(String srcData,byte calMode,Object ... otherParams){
        // Validates before any I/O. srcData must be non-blank hex of even length. When
        // CommonSubAppConfigParams asks for a MAC random, otherParams[0] must be a String of
        // exactly twice that many hex characters, and it is put in front of the data. Failures
        // return INVALID_ARGUMENT. A first parameter that is not a String is skipped without
        // error, and parameters are ignored when no random is configured.
        CommandResponseData responseData = new CommandResponseData();
        try{
            if(srcData==null||srcData.trim().length()==0||srcData.trim().length()%2!=0){
                TYLog.e(TAG,"mac data length error");
                responseData.setStatusCode(INVALID_ARGUMENT);
                return responseData;
            }
            byte[] sourceData = GPMethods.str2bytes(srcData);
            StringBuilder sb = new StringBuilder();
            if (otherParams != null && otherParams.length > 0) {
                if(CommonSubAppConfigParams.getCalculateMacRandomLen()>0){
                    //需要携带随机数
                    if(otherParams[0] instanceof String){
                        String random = (String) otherParams[0];
                        TYLog.d(TAG,"mac random number is  "+random);
                        if(random.trim().length()%2!=0) {
                            TYLog.e(TAG, "input invalid:input random number length error.");
                            responseData.setStatusCode(INVALID_ARGUMENT);
                            return responseData;
                        }
                        // With a configured random length of 8, the random must be exactly 16 hex
                        // characters.
                        if(random.trim().length()!=CommonSubAppConfigParams.getCalculateMacRandomLen()*2) {
                            TYLog.e(TAG, "input invalid:input random number length not consistent with cmd format");
                            responseData.setStatusCode(INVALID_ARGUMENT);
                            return responseData;
                        }
                        sb.append(random);
                    }
                    TYLog.e(TAG,"detect valid random number input.");
                }
            }else{
                // Passing no parameters at all is an error only when the configuration expects a
                // random.
                if(CommonSubAppConfigParams.getCalculateMacRandomLen()>0){
                    TYLog.e(TAG,"no random number input detected.");
                    responseData.setStatusCode(INVALID_ARGUMENT);
                    return responseData;
                }
            }

            // Rebuilds the payload as the random followed by the original bytes, going through hex
            // text because sb already holds the random as hex. sb is never null, so only its
            // length matters.
            if(sb!=null&&sb.length()>0){
                sb.append(GPMethods.bytesToHexString(sourceData));
                sourceData = GPMethods.str2bytes(sb.toString());
            }

            if(sourceData!=null) {
                TYLog.i(TAG, "prepare to calculate mac");
                TYLog.d(TAG, "srcData:" + GPMethods.bytesToHexString(sourceData));
            }

            byte[] sendData = null;
            // Sizes the frame. A payload under 256 bytes gets a 5-byte header with a one-byte
            // length. Longer payloads get two more bytes holding a 16-bit length after a zero
            // fifth byte, so 300 bytes give a 307-byte frame with bytes 5 and 6 set to 0x01 and
            // 0x2C.
            if(sourceData.length<256) {
                sendData = new byte[sourceData.length + 5];//至多支持255个字节的消息体
            }else{
                sendData = new byte[sourceData.length+5+2];//至多支持65535个字节的消息体
            }

            // The INS is the MAC instruction last stored by getCommonSubAppConfigParam rather than
            // a PrivateCmd constant. P2 is filled in below, and the length byte is filled in only
            // for short payloads.
            byte[] header = new byte[]{PrivateCmd.CommonSubCmdClcMac.getCls(),CommonSubAppConfigParams.getMacIns(),
                    0x00,
                    0x00,0x00};

            // Only P2 values 0x00 and 0x80 are accepted; any other calMode is rejected locally
            // before anything is sent.
            if(calMode==0x00||calMode==(byte)0x80) {
                header[3] = calMode;
            }else{
                TYLog.e(TAG, "Operation fail:command P2 input error,the mode to calculate mac is not supported currently");
                responseData.setStatusCode(INVALID_ARGUMENT);
                return responseData;
            }

            // For payloads of 256 bytes or more, header[4] stays 0, and the two-byte extended
            // length written below follows it.
            if(sourceData.length<256) {

                header[4] = (byte) sourceData.length;
            }
            System.arraycopy(header,0,sendData,0,5);

            if(sourceData.length<256){
                System.arraycopy(sourceData,0,sendData,5,sourceData.length);
            }else{
                sendData[5] = (byte)(sourceData.length/256);
                sendData[6] = (byte)(sourceData.length%256);
                System.arraycopy(sourceData,0,sendData,7,sourceData.length);
            }

            // Sent with transceive directly, so cmdResponse's log of the outgoing command does not
            // happen for this frame.
            byte[] recvData = transceive(sendData);
            int statusCode = getCmdResponseStatusCode(recvData); // MAC计算完成

            responseData.setStatusCode(statusCode);
            // On success, replies of 16 or more hex characters put their first 16 characters in
            // data, followed by any remaining characters, so callers split the MAC off at
            // character 16. A shorter reply leaves data unset.
            if(statusCode==0x9000){
                int endPos = recvData.length - 2;
                String srcMac = GPMethods.bytesToHexString(recvData,endPos);
                String calMac = "";
                if(srcMac.length()>=16) {
                    //回复的随机数需要和MAC一起返回
                    calMac = srcMac.substring(0, 16);
                    responseData.setData(calMac);
                    if(srcMac.length()>16) {
                        responseData.setData(calMac+srcMac.substring(16));
                    }
                }
                TYLog.d(TAG, "result mac is " + calMac);
                TYLog.d(TAG, "result generation random is " + calMac);
            }
        }catch(Exception ex){
            TYLog.e(TAG,"error occurs trying to calculate mac");
            ex.printStackTrace();
        }
        return responseData;
    }

    public void cancel() {
        mPosServiceSupport.cancel();
    }

    /**
     * The open/close pipe methods share one command: P1 0 opens and 1 closes, and P2 selects the
     * pipe. P2 is 0x02 here and in openIC, 0x01 for the msc pair and 0x04 for the NFC pair.
     */
    public CommandResponseData closeIC() {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x01, (byte) 0x02, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    public CommandResponseData closeMsc() {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x01, (byte) 0x01, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * 关闭射频模块
     * param
     *
     * @return CommandResponseData
     */
    public CommandResponseData closeNFC() {
        // Same P2 0x04 that openNFC uses, with P1 1 to close.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x01, (byte) 0x04, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * 关闭psam(宿主psam)
     *
     * @param
     * slotIndex 卡座选项，1：卡座1 2：卡座2 3：卡座3
     * @return CommandResponseData
     */
    public CommandResponseData closePSAMCard(int slotIndex) {
        // Maps slot 1, 2 and 3 to P2 0x08, 0x10 and 0x20. Any other slot leaves P2 at 0, and
        // openPSAMCard does the same with unknown slots.
        int psamType = 0;
        if (slotIndex == 3) {
            psamType = 0x20;
        } else if (slotIndex == 2) {
            psamType = 0x10;
        } else if (slotIndex == 1) {
            psamType = 0x08;
        }
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x01, (byte) psamType, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * Maps function to P1/P2: 2 gives 0/1, 3 gives 1/0, 4 gives 1/1, and any other value,
     * including 1, gives 0/0. readCustomData and writeCustomData use the same command with P1 as
     * the data index instead.
     */
    public boolean customCacheStorage(int function,byte[] data){
        //function 功能选项，映射为P1/P2
        int p1 = 0;
        int p2 = 0;
        if(function==2){
            p1 = 0;
            p2 = 1;
        }else if(function==3){
            p1 = 1;
            p2 = 0;
        }else if(function==4){
            p1 = 1;
            p2 = 1;
        }
        CommandApdu apdu  = new CommandApdu(PrivateCmd.CommonSubCmdCustomCacheStorage.getCls(), PrivateCmd.CommonSubCmdCustomCacheStorage.getIns(), (byte) p1,(byte) p2,data);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * Sector index and block go in P1 and P2 and the buffer is the data field. The result holds
     * the device status and, on success, the reply data as hex; increaseValue uses the same
     * layout.
     */
    public CommandResponseData decreaseValue(byte sectorIndex, byte blockOfSector, byte[] buffer) {
        TYLog.i(TAG, "call decreaseValue");
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdDecreaseValue.getCls(), PrivateCmd.CmdDecreaseValue.getIns(), sectorIndex, blockOfSector, buffer);
        return getCommandResponseData(cmdResponse(apdu));
    }

    /**
     * keyIndex is narrowed to one byte for P1. The return is the raw reply with its status word,
     * exactly as encrypt returns it.
     */
    public byte[] decrypt(int keyIndex, byte[] inData) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdHSMDecrypt.getCls(), PrivateCmd.CmdHSMDecrypt.getIns(), (byte) keyIndex,
                (byte) 0x00, inData);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * The index travels in P1 and userKey as data. The result is true only for a bare 90 00 reply.
     */
    public boolean deleteCertificate(int index, byte[] userKey) {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdHSMDeleteCertificate.getCls(), PrivateCmd.CmdHSMDeleteCertificate.getIns(),
                (byte) index, (byte) 0x00, userKey);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * Uses the same command as deleteCertificate, with P1 0 and the key ID as the data field.
     */
    public boolean deleteKeyPair(byte[] keyID) {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdHSMDeleteCertificate.getCls(), PrivateCmd.CmdHSMDeleteCertificate.getIns(),
                (byte) 0x00, (byte) 0x00, keyID);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * P1 2 selects the BDK update within the DUKPT update command, which uses P1 3 for IPEK and P1
     * 0 for KSN. The BDK hex string is decoded into the data field.
     */
    public CommandResponseData dukptUpdateBDK(int p2, String BDK) {
        TYLog.i(TAG, " call dukptUpdateBDK ");
        CommandApdu apdu;
        byte[] data = GPMethods.str2bytes(BDK);
        apdu = new CommandApdu(PrivateCmd.CommonSubCmdDukptUpdate.getCls(), PrivateCmd.CommonSubCmdDukptUpdate.getIns(), (byte) 0x02,
                (byte) p2, data);
        return getCommandResponseData(cmdResponse(apdu));
    }

    /**
     * 更新IPEK库
     *
     * @param p2,IPEK 明文，新IPEK 明文，密钥DEK密文，用Sks密钥加密
     * @return CommandResponseData
     */
    public CommandResponseData dukptUpdateIPEK(int p2, String IPEK) {
        // P1 3 selects the IPEK update; p2 is passed through as given and the IPEK hex is decoded
        // into the data field.
        TYLog.i(TAG, " call dukptUpdateIPEK ");
        CommandApdu apdu;
        byte[] data = GPMethods.str2bytes(IPEK);
        apdu = new CommandApdu(PrivateCmd.CommonSubCmdDukptUpdate.getCls(), PrivateCmd.CommonSubCmdDukptUpdate.getIns(), (byte) 0x03,
                (byte) p2, data);
        return getCommandResponseData(cmdResponse(apdu));
    }

    /**
     * 更新KSN库
     *
     * @param p2,KSN
     * 维护KSN库的操作： 0x00：通过厂商自定义的其他方式，设置KSN库（或移位寄存器）的值（不需要数据域） 0x01：维护KSN库（追加一个KSN到KSN库中） 0x02：维护KSN库（删除KSN库中所有KSN）
     * 0x03：维护KSN库（删除KSN库中一个指定的KSN） 0x04：维护KSN库（密钥更新时的一个刷新） 不支持的P2参数返回:SW1SW2=0x6B00
     * @return CommandResponseData
     */
    public CommandResponseData dukptUpdateKSN(int p2, String... data) {
        TYLog.i(TAG, " call dukptUpdateKSN ");
        CommandApdu apdu;
        byte[] bData = null;
        // Only P2 values 1 and 3 carry a KSN, taken from data[0], which must then be present. Any
        // other P2, or a KSN that decodes to no bytes, sends the command with no data field.
        if (p2 == 0x01 || p2 == 0x03) {
            bData = GPMethods.str2bytes(data[0]);
        }
        if (bData == null || bData.length == 0) {
            apdu = new CommandApdu(PrivateCmd.CommonSubCmdDukptUpdate.getCls(), PrivateCmd.CommonSubCmdDukptUpdate.getIns(), (byte) 0x00,
                    (byte) p2, 0x00);
        } else {
            apdu = new CommandApdu(PrivateCmd.CommonSubCmdDukptUpdate.getCls(), PrivateCmd.CommonSubCmdDukptUpdate.getIns(), (byte) 0x00,
                    (byte) p2, bData);
        }
        return getCommandResponseData(cmdResponse(apdu));
    }

    /**
     * The raw reply is returned with its status word; a null data argument sends the command with
     * no data field.
     */
    public byte[] emvAidParamManage(byte p1, byte p2, byte[] data) {
        CommandApdu apdu = createDiffCommandApduByDataField(
                PrivateCmd.CmdEmvAidParamManage.getCls(),
                PrivateCmd.CmdEmvAidParamManage.getIns(), p1, p2, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * Same pattern as emvAidParamManage: p1 and p2 are passed through, null data means no data
     * field, and the reply is returned raw.
     */
    public byte[] emvCapkBlackManage(byte p1, byte p2, byte[] data) {
        CommandApdu apdu = createDiffCommandApduByDataField(
                PrivateCmd.CmdEmvCapkBlackManage.getCls(),
                PrivateCmd.CmdEmvCapkBlackManage.getIns(), p1, p2, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 做EMV时的CAPK管理
     * param
     *
     * @param p1
     *         操作选项（0-清CAPK参数表，1-删除一个CAPK参数，2-设置CAPK参数总个数，3-按数据域设置CAPK参数）
     * @param p2
     *         操作编号：（范围1-n，当p1=0或2时，无此字段）
     * @return byte[]
     */
    public byte[] emvCapkParamManage(byte p1, byte p2, byte[] data) {
        // Raw reply with its status word; pass null data for the operations that carry no data
        // field.
        CommandApdu apdu = createDiffCommandApduByDataField(
                PrivateCmd.CmdEmvCapkParamManage.getCls(),
                PrivateCmd.CmdEmvCapkParamManage.getIns(), p1, p2, data);
        return getValidDataFromResponse(cmdResponse(apdu));
    }

    /**
     * 获取随机数
     *
     * @return Byte[]
     */
    public byte[] emvGetRandom() {
        // Returns the raw reply, so the random bytes come before the two status bytes the caller
        // must strip.
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdEmvGetRandom.getCls(), PrivateCmd.CmdEmvGetRandom.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * 外部密钥对应用数据解密
     *
     * @param body
     * 扩展指令body：当前密钥索引+RSA_BLOCK
     * rsa_block格式为：(
     * N)Bytes+(N）Bytes+(N)Bytes+数据的SHA-1索引0x00（1B)+数据长度(2B)+数据+信息摘要(20Bytes)；
     * 其中：（N)Bytes为IC卡公钥模，N的值由数据长度决定；
     * （N）Bytes为IC卡公钥指数长度；
     * {dataprecedentlenth + dataIndex +databytelength +data+dataAfter[encryptLenth - dataAfter.length - dataprecedent.length]+ absHashCode+absIndex}为RSA加密后的数据
     * @return 返回扩展指令响应：分组信息+解密后原文数据
     */
    public byte[] emvGetRsaDecrypt(byte[] body) {
        CommandApdu apdu;
        // body is sent unchanged as the data field, and the reply comes back raw with its status
        // word.
        apdu = new CommandApdu(PrivateCmd.CmdEmvGetRsaDecrypt.getCls(), PrivateCmd.CmdEmvGetRsaDecrypt.getIns(), (byte) 0x00, (byte) 0x00, body);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * Hashing is done by the device; the returned array is the digest followed by the status
     * bytes.
     */
    public byte[] emvGetSha1Hash(byte[] dataLists) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdEmvGetSha1Hash.getCls(), PrivateCmd.CmdEmvGetSha1Hash.getIns(), (byte) 0x00, (byte) 0x00, dataLists);
        return getValidDataFromResponse(cmdResponse(apdu));
    }

    /**
     * The verification result is read only from the reply: true when the device answers exactly 90
     * 00 with no data.
     */
    public boolean emvGetSm2VerifySign(byte[] body) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdEmvGetSm2VerifySign.getCls(), PrivateCmd.CmdEmvGetSm2VerifySign.getIns(), (byte) 0x00, (byte) 0x00, body);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * Raw reply returned, the hash followed by the two status bytes.
     */
    public byte[] emvGetSm3Hash(byte[] body) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdEmvGetSm3Hash.getCls(), PrivateCmd.CmdEmvGetSm3Hash.getIns(), (byte) 0x00, (byte) 0x00, body);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * IC卡透传命令
     *
     * @param data 请求数据：待透传数据
     * @return
     */
    public byte[] emvIcCardPassThrough(byte[] data) {
        // Forwards data in the data field of the IC pass-through command; transmitIC sends the
        // same command but keeps the status.
        CommandApdu apdu = new CommandApdu(PrivateCmd.EMVIcCardPassThrough.getCls(), PrivateCmd.EMVIcCardPassThrough.getIns(), (byte) 0x00, (byte) 0x00, data);
        byte[] result = cmdResponse(apdu);
        byte[] realData;
        if (result == null) {
            TYLog.w(TAG, "emvIcCardPassThrough recv null");
            return null;
        } else {
            // The last two bytes are dropped without being read, so success and failure replies
            // both yield only the bytes before them; a null reply returns null.
            realData = new byte[result.length - 2];
            System.arraycopy(result, 0, realData, 0, result.length - 2);
        }
        return realData;
    }

    /**
     * 非接指令透传命令
     *
     * @param data 请求数据：待透传数据
     * @return
     */
    public byte[] emvNfcPassThrough(byte[] data) {
        TYLog.d(TAG, "准备发指令");
        // Forwards data in the data field of the contactless pass-through command; transmitRF
        // sends the same command but keeps the status.
        CommandApdu apdu = new CommandApdu(PrivateCmd.EMVNfcPassThrough.getCls(), PrivateCmd.EMVNfcPassThrough.getIns(), (byte) 0x00, (byte) 0x00, data);
        byte[] result = cmdResponse(apdu);
        byte[] realData;
        if (result == null) {
            TYLog.w(TAG, "emvNfcPassThrough recv null");
            return null;
        } else {
            TYLog.d(TAG, "指令回复完成");
            // As in the IC pass-through, the two status bytes are cut off unread, so the caller
            // cannot see whether the command succeeded.
            realData = new byte[result.length - 2];
            System.arraycopy(result, 0, realData, 0, result.length - 2);
        }
        return realData;
    }

    /**
     * Same pass-through pattern as the other EMV list commands: null data means no data field, and
     * the reply is raw.
     */
    public byte[] emvPanBlackManage(byte p1, byte p2, byte[] data) {
        CommandApdu apdu = createDiffCommandApduByDataField(
                PrivateCmd.CmdEmvPanBlackManage.getCls(),
                PrivateCmd.CmdEmvPanBlackManage.getIns(), p1, p2, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 做EMV时的终端参数管理（写）
     * param
     *
     * @param cmdType
     *         操作选项（1-初始化EMV设备，2-按数据域初始化EMV设备
     * @return byte[]
     */
    public byte[] emvTerParamManage(byte cmdType, byte p2, byte[] data) {
        TYLog.d(TAG, "======emvTerParamManage======" + GPMethods.bytesToHexString(data));
        // cmdType travels in P1 with p2 unchanged; null data sends no data field.
        CommandApdu apdu = createDiffCommandApduByDataField(
                PrivateCmd.CmdEmvTerParamManage.getCls(),
                PrivateCmd.CmdEmvTerParamManage.getIns(), cmdType, p2, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * keyIndex narrowed to one byte in P1, inData as the data field; the raw reply is returned.
     */
    public byte[] encrypt(int keyIndex, byte[] inData) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdHSMEncrypt.getCls(), PrivateCmd.CmdHSMEncrypt.getIns(), (byte) keyIndex,
                (byte) 0x00, inData);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * Sends one encryption command with mode as P1 and encrptwayP2 as P2; the MAC helpers use mode
     * 4 with P2 0, and calcMacX919 also uses P2 1. A vector switches INS to the CBC variant and is
     * put before the data in a buffer of data.length + 8 bytes, so the vector is expected to be 8
     * bytes. The result holds the status and, on success, the reply data as hex.
     */
    public CommandResponseData encryptData(int mode, byte[] data, int encrptwayP2, byte[]... vectorValue) {
        byte ins = PrivateCmd.CommonSubCmdEncryptData.getIns();
        byte[] vector = null;
        if (vectorValue != null && vectorValue.length > 0) {
            ins = PrivateCmd.CommonSubCmdEncryptDataCbc.getIns();
            vector = vectorValue[0];
            byte[] endData = new byte[data.length + 8];
            System.arraycopy(vector, 0, endData, 0, vector.length);
            System.arraycopy(data, 0, endData, vector.length, data.length);
            data = endData;
        }

        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdEncryptData.getCls(), ins,
                (byte) mode, (byte) encrptwayP2, data);
        byte[] resultByte = cmdResponse(apdu);
        return getCommandResponseData(resultByte);
    }

    /**
     * Chunked encryption through sendSubpackageData with P2 0; returns the raw final reply or
     * null.
     */
    public byte[] encryptData(byte[] data) {
        //region 加密数据
        byte[] recvData = sendSubpackageData(PrivateCmd.CmdPinPadEncryptData.getCls(), PrivateCmd.CmdPinPadEncryptData.getIns(), (byte) 0x00, data);
        //endregion

        return recvData;
    }

    /**
     * Without dukptCardInfo, the track data is sent alone, and only when no encrypted-data random
     * length is configured. With it, the configured length must not be negative and dukptCardInfo
     * must be exactly twice that many hex characters; it is then put before the track hex. On
     * 0x9000, data is the reply minus its status word, as hex. Validation failures return
     * INVALID_ARGUMENT without sending anything.
     */
    public CommandResponseData encrytedTrack2Data(String dukptCardInfo, String encrytedTrack2Data) {
        CommandApdu apdu;
        CommandResponseData responseData = new CommandResponseData();
        byte[] data;
        if (dukptCardInfo == null) {
            if (CommonSubAppConfigParams.getEncrytDataRandomLen() > 0) {
                TYLog.e(TAG, "device param random is not null");
                responseData.setStatusCode(INVALID_ARGUMENT);
            } else {
                data = GPMethods.str2bytes(encrytedTrack2Data);
                apdu = new CommandApdu(PrivateCmd.CommonSubCmdEncrytedTrackAndIcData.getCls(), PrivateCmd.CommonSubCmdEncrytedTrackAndIcData.getIns(), (byte) 0x00, (byte) 0x00, data);
                byte[] response = cmdResponse(apdu);
                int statusCode = getCmdResponseStatusCode(response);
                responseData.setStatusCode(statusCode);
                if (statusCode == 0x9000) {
                    responseData.setData(GPMethods.bytesToHexString(response, response.length - 2));
                }
            }
        } else {
            if (CommonSubAppConfigParams.getEncrytDataRandomLen() < 0) {
                TYLog.e(TAG, "device param random is null");
                responseData.setStatusCode(INVALID_ARGUMENT);
            } else if (dukptCardInfo.length() != CommonSubAppConfigParams.getEncrytDataRandomLen() * 2) {
                TYLog.e(TAG, " random length error");
                responseData.setStatusCode(INVALID_ARGUMENT);
            } else {
                // Concatenated as hex text before decoding, so the random bytes come first in the
                // data field.
                data = GPMethods.str2bytes(dukptCardInfo + encrytedTrack2Data);
                apdu = new CommandApdu(PrivateCmd.CommonSubCmdEncrytedTrackAndIcData.getCls(), PrivateCmd.CommonSubCmdEncrytedTrackAndIcData.getIns(), (byte) 0x00, (byte) 0x00, data);
                byte[] response = cmdResponse(apdu);
                int statusCode = getCmdResponseStatusCode(response);
                responseData.setStatusCode(statusCode);
                if (statusCode == 0x9000) {
                    responseData.setData(GPMethods.bytesToHexString(response, response.length - 2));
                }
            }
        }
        return responseData;
    }

    /**
     * 加密明文磁道数据
     *
     * @param data 指令body：dukpt中的动态部分 + 明文磁道数据
     * @return
     */
    public byte[] encrytedTrackData(byte[] data) {
        CommandApdu apdu;
        // data, which the javadoc describes as the DUKPT dynamic part plus plain track data, is
        // sent as given, and the raw reply is returned.
        apdu = new CommandApdu(PrivateCmd.EncrytedTrackData.getCls(), PrivateCmd.EncrytedTrackData.getIns(), (byte) 0x00, (byte) 0x00, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 执行发送指令传输,EMV 非接卡透传指令
     *
     * @param apduType 指令类型
     * @param apdu     apdu指令
     * @return 返回相应数据+状态码
     */
    public byte[] exchangeAPDUCmd(byte apduType, byte[] apdu) {
        TYLog.i(TAG, "call exchangeAPDUCmd ");
        // apduType rides in P2 with P1 fixed at 0, and the wrapped APDU bytes form the data field.
        byte[] data = cmdResponse(new CommandApdu(PrivateCmd.CmdExchangeAPDUCmd.getCls(),
                PrivateCmd.CmdExchangeAPDUCmd.getIns(), (byte) 0x00, apduType, apdu));
        return getValidDataFromResponse(data);
    }

    public byte[] generateCSR() {
        return null;
    }

    /**
     * keyType goes in P2 and keyID is the data field; the raw reply is returned.
     */
    public byte[] generateKeyPair(byte keyType, byte[] keyID) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdHSMGenerateKeyPair.getCls(), PrivateCmd.CmdHSMGenerateKeyPair.getIns(), (byte) 0x00, keyType,
                keyID);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * The requested count goes in P2 with no data field; the raw reply is returned.
     */
    public byte[] generateRandom(byte ramdomNum) {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdHSMGenerateRandom.getCls(), PrivateCmd.CmdHSMGenerateRandom.getIns(), (byte) 0x00, ramdomNum,
                0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 获取算法列表
     *
     * @return Byte[]
     */
    public byte[] getAlgorithms() {
        CommandApdu apdu;
        // Built with the four-argument constructor, so no data field or fifth argument is
        // supplied.
        apdu = new CommandApdu(PrivateCmd.CmdHSMGetAlgorithms.getCls(), PrivateCmd.CmdHSMGetAlgorithms.getIns(), (byte) 0x00, (byte) 0x00);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * 获取批次号和流水号
     *
     * @return
     */
    public CommandResponseData getBatchAndFlowNum() {
        // P1 0 reads here and P1 1, in updateBatchAndFlowNo, writes under the same command, both
        // with P2 0xFF. On 0x9000, data is the reply minus its status word, as hex.
        CommandResponseData responseData = new CommandResponseData();
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdBatchAndFlowNum.getCls(),
                PrivateCmd.CommonSubCmdBatchAndFlowNum.getIns(), (byte) 0x00, (byte) 0xFF, 0x00);
        byte[] response = cmdResponse(apdu);
        int statusCode = getCmdResponseStatusCode(response);
        responseData.setStatusCode(statusCode);
        if (statusCode == 0x9000) {
            responseData.setData(GPMethods.bytesToHexString(cutCmdResponseStatusCode(response)));
        }

        return responseData;
    }

    /**
     * 获取证书
     *
     * @param type
     *         用户证书 (p1 的bit[8..6]=’000’) 设备证书 (p1 的bit[8..6]=’001’) 系统签名证书 (p1 的bit[8..6]=’010’)
     *         加密机CA证书 (p1 的bit[8..6]=’011’) 加密机CRL证书 (p1 的bit[8..6]=’100’) 系统根证书 (p1 的bit[8..6]=’101’)
     *         系统OCSP响应
     * @param format 指定证书所在路径 0：/iapp/.cert/root/crt/ 1：/iapp/.cert/crl/ 2：/iapp/.cert/ocsp/
     * @param index
     *  当P1为用户证书（'00'）时：Data域为调用者身份摘要，如果P2 = '00’，当P1为系统OCSP应答证书（'1'）时：Data域为用户证书序列号，
     *           如果P2 = ’01’，其他情况：Data域为空；
     * @return
     */
    public byte[] getCertificate(int type, int format, byte[] index) {
        // type and format are narrowed to bytes for P1 and P2, and index is the data field.
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdHSMGetCertificate.getCls(), PrivateCmd.CmdHSMGetCertificate.getIns(), (byte) type,
                (byte) format, index);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 获取当前子应用通用指令配置参数
     */
    public void getCommonSubAppConfigParam() {
        // Reads the configuration of the current sub-application and stores it in the static
        // CommonSubAppConfigParams. getMscData, getEncPinblock, calculateMac, encrytedTrack2Data
        // and updateMainKey read those stored values. A null, short or non-0x9000 reply is only
        // logged, and the values stored earlier stay in place.
        TYLog.d(TAG, "try to get sub app params");
        byte[] recvData = cmdResponse(new CommandApdu(PrivateCmd.CommonSubCmdGetCmdConfigParam.getCls(), PrivateCmd.CommonSubCmdGetCmdConfigParam.getIns(), (byte) 0x01, (byte) 0x00, 0x00));
        if (recvData == null || recvData.length < 4) {
            TYLog.e(TAG, "get sub app params fail:response null or length error");
        } else {
            int statusCode = getCmdResponseStatusCode(recvData);
            if (statusCode != 0x9000) {
                TYLog.e(TAG, "get sub app params fail,statusCode:" + statusCode);
            } else {
                TYLog.d(TAG, "get sub app params success");
                // Reply bytes 4 to 7 are the instruction bytes for swipe, PIN, MAC and master-key
                // update, the same bytes splitSubAppInfo copies from hex 8-16.
                CommonSubAppConfigParams.setSwipeCardIns(recvData[4]);
                CommonSubAppConfigParams.setPinIns(recvData[5]);
                CommonSubAppConfigParams.setMacIns(recvData[6]);
                CommonSubAppConfigParams.setMasterKeyUpdateIns(recvData[7]);
                // Each two-character field of the condensed string is parsed as hex and narrowed
                // to a byte; splitSubAppInfo defines the offsets.
                String resultParamStr = splitSubAppInfo(GPMethods.bytesToHexString(recvData));
                CommonSubAppConfigParams.setSwipeCardRandomLen((byte) Integer.valueOf(resultParamStr.substring(10, 12), 16).intValue());
                CommonSubAppConfigParams.setSwipeCardDownGradeTransactionLen((byte) Integer.valueOf(resultParamStr.substring(12, 14), 16).intValue());
                CommonSubAppConfigParams.setInputPinTimeoutLen((byte) Integer.valueOf(resultParamStr.substring(14, 16), 16).intValue());
                CommonSubAppConfigParams.setInputPinRandomLen((byte) Integer.valueOf(resultParamStr.substring(16, 18), 16).intValue());
                CommonSubAppConfigParams.setCalculateMacRandomLen((byte) Integer.valueOf(resultParamStr.substring(18, 20), 16).intValue());
                CommonSubAppConfigParams.setBatchflowTag((byte) Integer.valueOf(resultParamStr.substring(20, 22), 16).intValue());
                CommonSubAppConfigParams.setEncTrackType((byte) Integer.valueOf(resultParamStr.substring(22, 24), 16).intValue());
                // Kept as an int to log it before it is narrowed to a byte like the other fields.
                int encrtLen = Integer.valueOf(resultParamStr.substring(24, 26), 16);
                TYLog.d(TAG, "EncrytDataRandomLen:" + encrtLen);
                CommonSubAppConfigParams.setEncrytDataRandomLen((byte) encrtLen);
            }
        }
    }

    /**
     * 终端pn获取
     *
     * @return String
     */
    public String getDevicePN() {
        // Sends the GetKSN command with P1 1 and P2 3, reads TLV entry 3 from the reply data and
        // decodes its bytes as text in the platform charset. A failed reply, a missing entry or an
        // empty value gives an empty string rather than null.
        byte[] data;
        CommandApdu apdu = new CommandApdu(PrivateCmd.GetKSN.getCls(), PrivateCmd.GetKSN.getIns(), (byte) 0x01, (byte) 0x03, 0x00);
        byte[] recvData = cmdResponse(apdu);
        ResponseApdu responseApdu = new ResponseApdu(recvData);
        if (responseApdu != null && responseApdu.isSuccess()) {
            String value = GPMethods.bytesToHexString(responseApdu.getData());
            data = TlvUtils.builderTlvMap(value).get(3);
            if (data != null && data.length > 0) {
                return new String(data);
            }
        }
        return "";
    }

    /**
     * 设备SN获取
     *
     * @return String
     */
    public String getDeviceSN() {
        // Device-info query with P1 1 and P2 6. On 0x9000 the reply minus its status word is
        // parsed as TLV and entry 134 is decoded as platform-charset text; anything else gives an
        // empty string.
        byte[] data;
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdGetDevInfo.getCls(), PrivateCmd.CmdGetDevInfo.getIns(), (byte) 0x01, (byte) 0x06, 0x00);
        byte[] recvData = cmdResponse(apdu);
        int statusCode = getCmdResponseStatusCode(recvData);
        if (statusCode == 0x9000) { // 获取成功
            byte[] array = new byte[recvData.length - 2];
            System.arraycopy(recvData, 0, array, 0, recvData.length - 2);
            String value = GPMethods.bytesToHexString(array);
            data = TlvUtils.builderTlvMap(value).get(134);
            if (data != null && data.length > 0) {
                return new String(data);
            }
        }
        return "";
    }

    /**
     * 获取EMV随机数
     *
     * @return
     */
    public CommandResponseData getEmvRandom() {
        // Unlike most results here, the data field holds raw bytes rather than a hex string, so
        // callers must cast it to byte[].
        CommandResponseData responseData = new CommandResponseData();
        byte[] data = cmdResponse(new CommandApdu(PrivateCmd.GetEmvRandom.getCls(),
                PrivateCmd.GetEmvRandom.getIns(), (byte) 0x00, (byte) 0x00, 0x00));
        int statusCode = getCmdResponseStatusCode(data);
        responseData.setStatusCode(statusCode);
        if (statusCode == 0x9000) {
            responseData.setData(cutCmdResponseStatusCode(data));
        }
        return responseData;
    }

    /**
     * Only ktype 1 sends anything; any other value returns an empty result. The payload joins, as
     * hex: cardNumber when it has exactly 16 characters after trimming, then other[0] as a random
     * when a PIN random is configured, then, when index is 0, the next parameter converted by
     * str2HexStr. P1 is index and P2 the static pinFormat. Validation failures return null, not a
     * result carrying INVALID_ARGUMENT.
     */
    public CommandResponseData getEncPinblock(String cardNumber, int ktype, byte index, Object... other) {
        String pinRandomStr = "";
        String cardNumberStr = "";
        CommandApdu apdu;
        CommandResponseData data = new CommandResponseData();
        if (ktype == 1) {
            int commandIndex = 0;
            StringBuilder sb = new StringBuilder();
            if (cardNumber != null && cardNumber.trim().length() == 16) {
                // The untrimmed value is appended when its trimmed length is 16; any other length
                // is left out without an error.
                sb.append(cardNumber);
            }
            if (other != null && other.length > 0) {
                if (commandIndex + 1 > other.length) {
                    TYLog.e(TAG, "user didn't set input card number");
                    data.setStatusCode(INVALID_ARGUMENT);
                }
                if (CommonSubAppConfigParams.getInputPinRandomLen() > 0) {
                    if (!(other[commandIndex] instanceof String)) {
                        TYLog.e(TAG, "input random number formate error,only String  is permitted.");
                        data.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    }
                    pinRandomStr = (String) other[commandIndex];
                    TYLog.d(TAG, "input pin string random is " + pinRandomStr);
                    if (pinRandomStr.trim().length() % 2 != 0) {
                        TYLog.e(TAG, "input invalid:input random number length error.");
                        data.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    }
                    // With a configured length of 8, pinRandomStr must be 16 hex characters.
                    if (pinRandomStr.trim().length() != CommonSubAppConfigParams.getInputPinRandomLen() * 2) {
                        TYLog.e(TAG, "input invalid:input random number length not consistent with cmd format");
                        data.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    }
                    sb.append(pinRandomStr);
                    commandIndex++;
                    TYLog.d(TAG, "detect valid random number input.");
                }

                // The card number is the parameter after the random when one was taken, so it sits
                // at other[0] or other[1].
                if (index == 0x00) {
                    //Pan
                    if (!(other[commandIndex] instanceof String)) {
                        TYLog.e(TAG, "input card number formate error,only byte is permitted.");
                        data.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    }
                    cardNumberStr = (String) other[commandIndex];
                    TYLog.e(TAG, "input pin other param is " + cardNumberStr);
                    // str2HexStr turns the card-number text into hex before it joins the other hex
                    // fields in sb.
                    sb.append(GPMethods.str2HexStr(cardNumberStr));
                    TYLog.e(TAG, "detected card number.");
                    commandIndex++;
                }
            }else{
                if(CommonSubAppConfigParams.getInputPinRandomLen()>0){
                    TYLog.e(TAG,"no random number or input pin timeout input detected.");
                    data.setStatusCode(INVALID_ARGUMENT);
                    return null;
                }
            }

            // sb is never null. An empty payload uses the overload with an int 0x00 and no data
            // field; the INS comes from the stored PIN instruction.
            if (sb == null || sb.length() <= 0) {
                apdu = new CommandApdu(PrivateCmd.CommonSubCmdGetPinBlock.getCls(), CommonSubAppConfigParams.getPinIns(), index, (byte) pinFormat, 0x00);
            } else {
                byte[] date2Send = GPMethods.str2bytes(sb.toString());
                apdu = new CommandApdu(PrivateCmd.CommonSubCmdGetPinBlock.getCls(), CommonSubAppConfigParams.getPinIns(), index, (byte) pinFormat, date2Send);
            }
            byte[] resp = cmdResponse(apdu);
            int tempStatus = getCmdResponseStatusCode(resp);
            data.setStatusCode(tempStatus);
            if (tempStatus == 0x9000) { // 获取成功
                TYLog.d(TAG, "get enc pinblock error code is 9000");
                String value = GPMethods.bytesToHexString(resp, resp.length - 2);
                // Replies with fewer than 16 hex characters before the status leave data unset.
                // Longer replies keep the whole string, so callers split the trailing generated
                // random off at character 16.
                if (value.length() >= 16) {
                    String strA = value.substring(0, 16); // 前16位是pinblock
                    TYLog.i(TAG, "encPinblock:" + strA);
                    data.setData(strA);
                    if(value.length()>16){
                        String strB = value.substring(16);
                        TYLog.i(TAG, "generalRandom:" + strB);
                        data.setData(strA+strB);
                    }
                }
            }
        }
        return data;
    }

    /**
     * 获取银联定义的终端号密文
     *
     * @param terminalSN
     *         终端SN
     * @param scatterFactor
     *         离散因子
     * @return
     */
    public CommandResponseData getEncryptedUnionDefinedTerminalSN(byte[] terminalSN, byte[] scatterFactor) {
        // Rejects a null or empty terminal SN or scatter factor with INVALID_ARGUMENT before
        // sending. The payload is the SN bytes immediately followed by the factor bytes.
        CommandResponseData responseData = new CommandResponseData();
        if (terminalSN == null || terminalSN.length == 0) {
            TYLog.e(TAG, "TerminalSN null.");
            responseData.setStatusCode(INVALID_ARGUMENT);
            return responseData;
        }

        if (scatterFactor == null || scatterFactor.length == 0) {
            TYLog.e(TAG, "scatterFactor null.");
            responseData.setStatusCode(INVALID_ARGUMENT);
            return responseData;
        }

        // The buffer is sized exactly to both inputs, so array() returns exactly the
        // concatenation; flip does not change what array() returns.
        ByteBuffer byteBuffer = ByteBuffer.allocate(terminalSN.length + scatterFactor.length);
        byteBuffer.put(terminalSN).put(scatterFactor);
        byteBuffer.flip();

        CommandApdu apdu = new CommandApdu(PrivateCmd.GetEncryptedKSN.getCls(), PrivateCmd.GetEncryptedKSN.getIns(),
                (byte) 0x00, (byte) 0x00, byteBuffer.array());
        byte[] recvData = cmdResponse(apdu);

        int statusCode = getCmdResponseStatusCode(recvData);
        responseData.setStatusCode(statusCode);
        if (statusCode == 0x9000) {
            byte[] array = new byte[recvData.length - 2];
            System.arraycopy(recvData, 0, array, 0, recvData.length - 2);
            // Success data is the reply minus its status word, decoded as text in the platform
            // charset.
            responseData.setData(new String(array));
        }

        return responseData;
    }

    /**
     * 获取自由空间
     *
     * @return byte[]
     */
    public byte[] getFreeSpace() {
        CommandApdu apdu;
        // Four-argument constructor: no data field or fifth argument; the raw reply is returned.
        apdu = new CommandApdu(PrivateCmd.CmdHSMGetFreeSpace.getCls(), PrivateCmd.CmdHSMGetFreeSpace.getIns(), (byte) 0x00, (byte) 0x00);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * 获取商户号和终端号
     *
     * @return
     */
    public CommandResponseData getMerchantAndTerminalNo() {
        CommandResponseData responseData = new CommandResponseData();
        CommandApdu apdu = new CommandApdu(PrivateCmd.GetMerAndTerNum.getCls(),
                PrivateCmd.GetMerAndTerNum.getIns(), (byte) 0x01, (byte) 0x00, 0x00);
        byte[] recvData = cmdResponse(apdu);

        int statusCode = getCmdResponseStatusCode(recvData);
        responseData.setStatusCode(statusCode);
        if (statusCode == 0x9000) {
            byte[] data = new byte[recvData.length - 2];
            System.arraycopy(recvData, 0, data, 0, recvData.length - 2);
            // Same handling as getEncryptedUnionDefinedTerminalSN: on 0x9000, data is the reply
            // body as platform-charset text.
            responseData.setData(new String(data));
        }

        return responseData;
    }

    /**
     * 获取磁道数据
     *
     * @param other 可选：随机数(String)、降级交易标志(Byte)
     * @return CardInfo
     */
    public CardInfo getMscData(Object... other) {
        // Reads parameters by position: other[0] is the random when a swipe random length is
        // configured, then the next element is a Byte downgrade flag when a downgrade length is
        // configured. The random must be exactly twice the configured length in hex, and the flag
        // is optional and added as one hex byte. Validation failures return null rather than the
        // CardInfo carrying INVALID_ARGUMENT.
        CardInfo cardInfo = new CardInfo();
        String random = "";
        String downgradeFlag = "";
        StringBuilder sb = new StringBuilder();
        int commandParamIndex = 0;
        if (other != null && other.length > 0) {
            if(CommonSubAppConfigParams.getSwipeCardRandomLen() > 0) {
                if (other[commandParamIndex] instanceof String) {
                    random = (String) other[commandParamIndex];
                    TYLog.d(TAG, "swipe card random is " + random);
                    if(random.trim().length()%2!=0) {
                        cardInfo.setStatusCode(INVALID_ARGUMENT);
                        TYLog.e(TAG, "input invalid:input random number length error.");
                        return null;
                    }

                    if(random.trim().length()!=CommonSubAppConfigParams.getSwipeCardRandomLen()*2) {
                        TYLog.e(TAG, "input invalid:input random number length not consistent with cmd format");
                        cardInfo.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    }
                    sb.append(random);
                }
                // The index moves on even when other[0] is not a String, so such a first parameter
                // is skipped and the flag is still read from other[1].
                commandParamIndex++;
                TYLog.e(TAG, "detect valid random number input.");
            }

            // A missing flag is allowed and only logged; an element of the wrong type is rejected.
            if(CommonSubAppConfigParams.getSwipeCardDownGradeTransactionLen() > 0) {
                if(commandParamIndex+1>other.length){
                    TYLog.d(TAG, "user didn't input downgrade transaction flag");
                }else{
                    if (!(other[commandParamIndex] instanceof Byte)) {
                        TYLog.e(TAG, "input downgrade transaction flag formate error,only byte is permitted.");
                        cardInfo.setStatusCode(INVALID_ARGUMENT);
                        return null;
                    } else {
                        downgradeFlag = GPMethods.bytesToHexString(new byte[]{(((Byte) other[commandParamIndex]).byteValue())});
                        sb.append(downgradeFlag);
                        commandParamIndex++;
                        TYLog.e(TAG, "detect valid downgrade flag input.");
                    }
                }
            }
        }else{
            // With no parameters, the call fails if either configured length is positive.
            if ((CommonSubAppConfigParams.getSwipeCardRandomLen() + CommonSubAppConfigParams.getSwipeCardDownGradeTransactionLen()) > 0) {
                TYLog.e(TAG, "no random number or downgrade transaction flag input detected.");
                cardInfo.setStatusCode(INVALID_ARGUMENT);
                return null;
            }
        }

        CommandApdu apdu;
        if (sb.length() <= 0) {
            // The INS comes from the stored swipe instruction; an empty payload uses the overload
            // with an int 0x00 and no data field.
            apdu = new CommandApdu(PrivateCmd.CommonSubCmdMscData.getCls(), CommonSubAppConfigParams.getSwipeCardIns(), (byte) 0x00, (byte) 0x00, 0x00);
        } else {
            byte[] data = GPMethods.str2bytes(sb.toString());
            apdu = new CommandApdu(PrivateCmd.CommonSubCmdMscData.getCls(), CommonSubAppConfigParams.getSwipeCardIns(), (byte) 0x00, (byte) 0x00, data);
        }

        byte[] recvData = cmdResponse(apdu);
        int statusCode = getCmdResponseStatusCode(recvData);
        cardInfo.setStatusCode(statusCode);
        // Strips the status word before TLV parsing, which runs only after 0x9000.
        if (statusCode == 0x9000) {
            byte[] array = new byte[recvData.length - 2];
            System.arraycopy(recvData, 0, array, 0, recvData.length - 2);

            String value = GPMethods.bytesToHexString(array);
            List<Tlv> tlvList = TlvUtils.builderTlvList(value);
            // At least four TLV entries are needed before any field is filled; with fewer, a
            // message is logged and the CardInfo keeps only the status code.
            if (tlvList != null && tlvList.size() >= 4) {
                String tagValue;
                for (Tlv tlv : tlvList) {
                    if (tlv.getValue() == null || tlv.getValue().length() == 0) {
                        continue;
                    }

                    tagValue = tlv.getValue();
                    // Tags are parsed as decimal integers, and the configured batch/flow tag is
                    // checked first, so it wins over the cases below. A tag "07" parses to 7,
                    // matching the value stored from the hex config field "07".
                    if (Integer.parseInt(tlv.getTag()) == CommonSubAppConfigParams.getBatchflowTag()) {
                        cardInfo.setBatchFlowNum(tagValue);
                        TYLog.d(TAG, "checkCard batchFlowNum:" + tagValue);
                        continue;
                    }
                    switch (Integer.parseInt(tlv.getTag())) {
                        case 0x01: // 卡号
                            // When an f appears after the first character, one character is
                            // removed from the end, so a value ending in a single f loses that f.
                            if(tagValue.indexOf("f")>0){
                                tagValue = tagValue.substring(0,tagValue.length()-1);
                            }
                            cardInfo.setCardNumber(tagValue);
                            TYLog.d(TAG, "checkCard cardNumber:" + tagValue);
                            break;
                        case 0x02: //加密的二磁道数据
                        {
                            // With encrypted-track type 1, a single trailing f is removed; other
                            // types keep the value unchanged, and track 3 below follows the same
                            // rule.
                            if(CommonSubAppConfigParams.getEncTrackType()==1) {
                                //多余的补f去掉
                                if(tagValue.endsWith("f")){
                                    tagValue = tagValue.substring(0,tagValue.length()-1);
                                }
                            }
                            String encTrack2Ex = tagValue;
                            TYLog.d(TAG, "checkCard encTrack2Ex:" + encTrack2Ex);
                            cardInfo.setEncTrack2Ex(encTrack2Ex);
                            break;
                        }
                        case 0x03: //加密的三磁道数据
                            if(CommonSubAppConfigParams.getEncTrackType()==1) {
                                //多余的补f去掉
                                if(tagValue.endsWith("f")){
                                    tagValue = tagValue.substring(0,tagValue.length()-1);
                                }
                            }
                            cardInfo.setEncTrack3Ex(tagValue);
                            TYLog.d(TAG, "checkCard encTrack3Ex:" + tagValue);
                            break;
                        case 0x04: // 有效期
                            cardInfo.setExpiryDate(tagValue);
                            TYLog.d(TAG, "checkCard expiryDate:" + tagValue);
                            break;
                        case 0x05: // 服务码
                            cardInfo.setServiceCode(tagValue);
                            TYLog.d(TAG, "checkCard serviceCode:" + tagValue);
                            break;
                        case 0x06: // 随机数
                            cardInfo.setRandomNum(tagValue);
                            TYLog.d(TAG, "checkCard randomNum:" + tagValue);
                            break;
                        case 0x07: // 批次号
                            cardInfo.setBatchFlowNum(tagValue);
                            TYLog.d(TAG, "checkCard batchFlowNum:" + tagValue);
                            break;
                        case 0x08: // 一磁道数据
                            String encTrack1Ex = null;
                            // With encrypted-track type 1 the hex is decoded and each byte cast to
                            // a char, so "4142" becomes "AB"; otherwise the hex string is stored
                            // unchanged.
                            if(CommonSubAppConfigParams.getEncTrackType()==1&&tagValue!=null){
                                byte[] tagValueBytes = GPMethods.str2bytes(tagValue);
                                StringBuilder builder = new StringBuilder();
                                for (byte temp:tagValueBytes) {
                                    builder.append((char)temp);
                                }
                                encTrack1Ex = builder.toString();
                            }else{
                                encTrack1Ex = tagValue;
                            }
                            cardInfo.setEncTrack1Ex(encTrack1Ex);
                            TYLog.d(TAG, "checkCard encTrack1Ex:" + encTrack1Ex);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                TYLog.e(TAG, "track data back is not enough！");
            }
        }
        return cardInfo;
    }

    /**
     * Passes the int 0x08 as the fifth constructor argument in place of a data field; the result
     * holds the status and, on success, hex data.
     */
    public CommandResponseData getRandom() {
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdGetRandom.getCls(),
                PrivateCmd.CmdGetRandom.getIns(), (byte) 0x00, (byte) 0x00, 0x08)));
    }

    public byte[] getRandom(byte[] data) {
        CommandApdu apdu;
        // data is sent unchanged and the raw reply is returned with its status word.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadGetRandom.getCls(), PrivateCmd.CmdPinPadGetRandom.getIns(), (byte) 0x00, (byte) 0x00, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public CommandResponseData getRfCardATR() {
        TYLog.i(TAG, "call getRfCardATR ");
        // Uses the card-presence command with the four-argument constructor and no slot, unlike
        // isCardExists, which puts a slot in P2.
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdIsCardExists.getCls(),
                PrivateCmd.CmdIsCardExists.getIns(), (byte) 0x00, (byte) 0x00)));
    }


    /**
     * 外部密钥对应用数据解密
     *
     * @param body
     * 扩展指令body：当前密钥索引+RSA_BLOCK
     * rsa_block格式为：(
     * N)Bytes+(N）Bytes+(N)Bytes+数据的SHA-1索引0x00（1B)+数据长度(2B)+数据+信息摘要(20Bytes)；
     * 其中：（N)Bytes为IC卡公钥模，N的值由数据长度决定；
     * （N）Bytes为IC卡公钥指数长度；
     * {dataprecedentlenth + dataIndex +databytelength +data+dataAfter[encryptLenth - dataAfter.length - dataprecedent.length]+ absHashCode+absIndex}为RSA加密后的数据
     * @return 返回扩展指令响应：分组信息+解密后原文数据
     */
    public byte[] getRsaDecrypt(byte[] body) {
        CommandApdu apdu;
        // Takes the same body format as emvGetRsaDecrypt but sends a different command. The status
        // word is cut off unread, so the result holds no status information.
        apdu = new CommandApdu(PrivateCmd.EmvGetRsaDecrypt.getCls(), PrivateCmd.EmvGetRsaDecrypt.getIns(), (byte) 0x00, (byte) 0x00, body);
        byte[] result = cmdResponse(apdu);
        byte[] realData;
        if (result == null) {
            TYLog.w(TAG, "getRsaDecrypt recv null");
            return null;
        } else {
            // Assumes the reply has at least the two status bytes it removes.
            realData = new byte[result.length - 2];
            System.arraycopy(result, 0, realData, 0, result.length - 2);
            return realData;
        }
    }

    public byte[] getSN() {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdGetSN.getCls(), PrivateCmd.CmdGetSN.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public byte[] getSha1Hash(byte[] body) {
        CommandApdu apdu;
        // The reply is handled like getRsaDecrypt's: null gives null, otherwise the last two bytes
        // are dropped unread.
        apdu = new CommandApdu(PrivateCmd.EmvGetSha1Hash.getCls(), PrivateCmd.EmvGetSha1Hash.getIns(), (byte) 0x00, (byte) 0x00, body);
        byte[] result = cmdResponse(apdu);
        byte[] realData;
        if (result == null) {
            TYLog.w(TAG, "getRsaDecrypt recv null");
            return null;
        } else {
            realData = new byte[result.length - 2];
            System.arraycopy(result, 0, realData, 0, result.length - 2);
            return realData;
        }
    }

    /**
     * Returns the raw reply without passing it through getValidDataFromResponse, so only the
     * outgoing command is logged.
     */
    public byte[] getSignNum() {
        CommandApdu apdu;
        apdu = new CommandApdu(PrivateCmd.CmdGetSignNum.getCls(), PrivateCmd.CmdGetSignNum.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return cmdResponse(apdu);
    }

    /**
     * 获取终端防拆状态
     *
     * @return byte
     */
    public byte getTamperStatus() {
        // Returns -1 when the reply is null, empty or shorter than 3 bytes; otherwise the last
        // byte before the status word, whatever that status is. A 3-byte reply S 90 00 returns S.
        byte result = -1;
        byte[] data;
        CommandApdu apdu = new CommandApdu(PrivateCmd.TamperStatus.getCls(), PrivateCmd.TamperStatus.getIns(), (byte) 0x00, (byte) 0x00, 0x01);
        byte[] recvData = cmdResponse(apdu);
        if (recvData == null || recvData.length == 0) {
            TYLog.d(TAG, "getTamperStatus:response null");
        } else {
            if (recvData.length < 3) {
                TYLog.d(TAG, "getTamperStatus:length error");
            } else {
                data = new byte[recvData.length - 2];
                System.arraycopy(recvData, 0, data, 0, recvData.length - 2);
                // Only the final body byte is used, even if the reply body holds several bytes.
                result = data[data.length - 1];
            }
        }
        return result;
    }

    /**
     * 银联定义的终端号密文获取
     *
     * @return String
     */
    public String getUnionDefinedTerminalSN() {
        byte[] data;
        // Same GetKSN command as getDevicePN but with P2 9, reading TLV entry 9; any failure gives
        // an empty string.
        CommandApdu apdu = new CommandApdu(PrivateCmd.GetKSN.getCls(), PrivateCmd.GetKSN.getIns(), (byte) 0x01, (byte) 0x09, 0x00);
        byte[] recvData = cmdResponse(apdu);
        ResponseApdu responseApdu = new ResponseApdu(recvData);
        if (responseApdu != null && responseApdu.isSuccess()) {
            String value = GPMethods.bytesToHexString(responseApdu.getData());
            data = TlvUtils.builderTlvMap(value).get(9);
            if (data != null && data.length > 0) {
                return new String(data);
            }
        }
        return "";
    }

    public boolean icClose(byte slotNo) {
        CommandApdu apdu;
        TYLog.i(TAG, "call icClose ");
        // slotNo goes in P2 with no data; true only for a bare 90 00 reply, as icOpen also
        // requires.
        apdu = new CommandApdu(PrivateCmd.CmdIcClose.getCls(), PrivateCmd.CmdIcClose.getIns(), (byte) 0x00, slotNo, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean icOpen(byte slotNo) {
        CommandApdu apdu;
        TYLog.i(TAG, "call icOpen ");
        apdu = new CommandApdu(PrivateCmd.CmdIcOpen.getCls(), PrivateCmd.CmdIcOpen.getIns(), (byte) 0x00, slotNo, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public CommandResponseData icPowerOff(byte slotNo) {
        TYLog.i(TAG, "call icPowerOff ");
        // slotNo in P2; the reply becomes the status plus hex data, as in icPowerOn.
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdIcPowerOff.getCls(),
                PrivateCmd.CmdIcPowerOff.getIns(), (byte) 0x00, slotNo, 0x00)));
    }

    public CommandResponseData icPowerOn(byte slotNo) {
        TYLog.i(TAG, "call icPowerOn ");
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdIcPowerOn.getCls(),
                PrivateCmd.CmdIcPowerOn.getIns(), (byte) 0x00, slotNo, 0x00)));
    }

    public boolean icSet(byte slotNo, byte[] para) {
        CommandApdu apdu;
        TYLog.i(TAG, "call icSet ");
        // para is the data field and slotNo is placed in P2, as in the other IC slot commands.
        apdu = new CommandApdu(PrivateCmd.CmdIcSet.getCls(), PrivateCmd.CmdIcSet.getIns(), (byte) 0x00, slotNo, para);
        return isCmdExcuteSuccess(apdu);
    }

    public byte[] icTransmit(byte[] sData) {
        CommandApdu apdu;
        TYLog.i(TAG, "call icTransmit ");
        // sData is sent as the data field with P1 and P2 at 0, and the raw reply is returned.
        apdu = new CommandApdu(PrivateCmd.CmdIcTransmit.getCls(), PrivateCmd.CmdIcTransmit.getIns(), (byte) 0x00, (byte) 0x00, sData);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * 增值数据
     *
     * @param sectorIndex
     * @param blockOfSector
     * @param buffer
     * @return
     */
    public CommandResponseData increaseValue(byte sectorIndex, byte blockOfSector, byte[] buffer) {
        TYLog.i(TAG, "call increaseValue");
        // Same P1/P2 layout as decreaseValue: sector in P1, block in P2, buffer as data.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdIncreaseValue.getCls(), PrivateCmd.CmdIncreaseValue.getIns(), sectorIndex, blockOfSector, buffer);
        return getCommandResponseData(cmdResponse(apdu));
    }

    public boolean initIcReader() {
        CommandApdu apdu;
        TYLog.i(TAG, "call initIcReader ");
        // No data field; success means a reply of exactly 90 00.
        apdu = new CommandApdu(PrivateCmd.CmdInitIcReader.getCls(), PrivateCmd.CmdInitIcReader.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean initPinPad(byte keyType) {
        CommandApdu apdu;
        TYLog.i(TAG, " call initPinPad ");
        // keyType in P2 with no data; success requires a bare 90 00.
        apdu = new CommandApdu(PrivateCmd.CmdInitPinPad.getCls(), PrivateCmd.CmdInitPinPad.getIns(), (byte) 0x00, keyType, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean injectPublicKeyCertificate(int certificateType, int index, byte[] keyID) {
        CommandApdu apdu;
        // index in P1, certificateType in P2, keyID as the data field.
        apdu = new CommandApdu(PrivateCmd.CmdHSMInjectPublicKeyCertificate.getCls(), PrivateCmd.CmdHSMInjectPublicKeyCertificate.getIns(), (byte) index, (byte) certificateType,
                keyID);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean injectRootCertificate(int format, int type, byte[] cerData) {
        CommandApdu apdu;
        // format in P1, type in P2, certificate bytes as the data field.
        apdu = new CommandApdu(PrivateCmd.CmdHSMInjectRootCertificate.getCls(), PrivateCmd.CmdHSMInjectRootCertificate.getIns(), (byte) format,
                (byte) type, cerData);
        return isCmdExcuteSuccess(apdu);
    }

    public CommandResponseData isCardExists(byte slotNo) {
        TYLog.i(TAG, "call isCardExists ");
        // Same command as getRfCardATR, with slotNo in P2 and the int 0x00 fifth argument.
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdIsCardExists.getCls(),
                PrivateCmd.CmdIsCardExists.getIns(), (byte) 0x00, slotNo, 0x00)));
    }

    public byte[] isTampered() {
        CommandApdu apdu;
        // Returns the raw reply, whereas getTamperStatus reduces its own reply to a single byte.
        apdu = new CommandApdu(PrivateCmd.CmdHSMIsTampered.getCls(), PrivateCmd.CmdHSMIsTampered.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public boolean mscClose() {
        CommandApdu apdu;
        TYLog.i(TAG, "call mscClose ");
        // No data field; true only when the reply is exactly 90 00, and mscOpen uses the same
        // check.
        apdu = new CommandApdu(PrivateCmd.CmdMscClose.getCls(), PrivateCmd.CmdMscClose.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public byte[] mscGetTrackData(byte trackNum) {
        CommandApdu apdu;
        TYLog.i(TAG, "call mscGetTrackData ");
        // trackNum goes in P2; the raw reply, status word included, is returned.
        apdu = new CommandApdu(PrivateCmd.CmdMscGetTrackData.getCls(), PrivateCmd.CmdMscGetTrackData.getIns(), (byte) 0x00,
                trackNum, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public byte[] mscGetTrackDataLenth(byte trackNum) {
        CommandApdu apdu;
        TYLog.i(TAG, "call mscGetTrackDataLenth ");
        // Same layout as mscGetTrackData: trackNum in P2 and a raw reply returned.
        apdu = new CommandApdu(PrivateCmd.CmdMscGetTrackDataLenth.getCls(), PrivateCmd.CmdMscGetTrackDataLenth.getIns(), (byte) 0x00,
                trackNum, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public byte[] mscGetTrackError(byte trackNum) {
        CommandApdu apdu;
        TYLog.i(TAG, "call mscGetTrackError ");
        // trackNum in P2; the raw reply includes the status word for the caller to check.
        apdu = new CommandApdu(PrivateCmd.CmdMscGetTrackError.getCls(), PrivateCmd.CmdMscGetTrackError.getIns(), (byte) 0x00,
                trackNum, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public boolean mscOpen() {
        CommandApdu apdu;
        TYLog.i(TAG, "call mscOpen ");
        apdu = new CommandApdu(PrivateCmd.CmdMscOpen.getCls(), PrivateCmd.CmdMscOpen.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public CommandResponseData nfcActive() {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcHalt ");
        // Four-argument constructor with no data; the reply becomes the status plus hex data.
        apdu = new CommandApdu(PrivateCmd.CmdNfcActive.getCls(), PrivateCmd.CmdNfcActive.getIns(), (byte) 0x00, (byte) 0x00);
        return getCommandResponseData(cmdResponse(apdu));
    }

    public byte[] nfcAttach(byte nfcCardChoice) {
        CommandApdu apdu;
        TYLog.i(TAG, " call nfcAttach ");
        // nfcCardChoice in P2; the raw reply is returned.
        apdu = new CommandApdu(PrivateCmd.CmdNfcAttach.getCls(), PrivateCmd.CmdNfcAttach.getIns(), (byte) 0x00,
                nfcCardChoice, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public boolean nfcClose(byte slotNo) {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcClose ");
        // slotNo in P2; success needs a bare 90 00 reply, as in nfcOpen.
        apdu = new CommandApdu(PrivateCmd.CmdNfcClose.getCls(), PrivateCmd.CmdNfcClose.getIns(), (byte) 0x00, slotNo, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean nfcDeAttach(byte nfcCardChoice) {
        CommandApdu apdu;
        TYLog.i(TAG, " call nfcDeAttach ");
        // nfcCardChoice in P2 with no data; true only on a bare 90 00.
        apdu = new CommandApdu(PrivateCmd.CmdNfcDeAttach.getCls(), PrivateCmd.CmdNfcDeAttach.getIns(), (byte) 0x00,
                nfcCardChoice, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * nfc下电
     *
     * @return CommandResponseData
     */
    public CommandResponseData nfcHalt() {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcHalt ");
        // Four-argument constructor; the reply is converted to status plus hex data.
        apdu = new CommandApdu(PrivateCmd.CmdNfcHalt.getCls(), PrivateCmd.CmdNfcHalt.getIns(), (byte) 0x00, (byte) 0x00);

        return getCommandResponseData(cmdResponse(apdu));
    }

    public boolean nfcOpen(byte slotNo) {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcOpen ");
        apdu = new CommandApdu(PrivateCmd.CmdNfcOpen.getCls(), PrivateCmd.CmdNfcOpen.getIns(), (byte) 0x00, slotNo, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * nfc搜卡
     *
     * @param nfcCard 选择NFC卡或者Felica卡（P2）
     *                0x00：NFC卡
     *                0x01：Felica卡
     * @param nfcType 数据域第1字节
     *                0x00: TypeA
     *                0x01: TypeB
     *                0x40: 两种都搜
     * @param nfcHex  数据域第2字节
     *                0x00: 搜卡所有格式的
     *                0x01: 只搜索16进制格式卡片
     *                0x02: CPUSO卡
     *                0x03: 逻辑加密卡
     * @param timeout
     * @return
     */
    public boolean nfcSearch(byte nfcCard, byte nfcType, byte nfcHex, int timeout) {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcSearch ");

        // The payload is four bytes: card type, format filter, then the first two bytes of
        // timeout2HexByte(timeout). nfcCard goes in P2.
        byte[] timeout4Byte = timeout2HexByte(timeout);
        byte[] data = new byte[4];
        data[0] = nfcType;
        data[1] = nfcHex;
        data[2] = timeout4Byte[0];
        data[3] = timeout4Byte[1];
        apdu = new CommandApdu(PrivateCmd.CmdNfcSearch.getCls(), PrivateCmd.CmdNfcSearch.getIns(), (byte) 0x00, nfcCard, data);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean nfcSendCmd(byte nfcCardChoice, byte[] cmd) {
        CommandApdu apdu;
        TYLog.i(TAG, "call nfcSendCmd ");
        // cmd is the data field; success requires a reply of exactly 90 00.
        apdu = new CommandApdu(PrivateCmd.CmdNfcSendCmd.getCls(), PrivateCmd.CmdNfcSendCmd.getIns(), (byte) 0x00,
                nfcCardChoice, cmd);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean nfcStopSearch(byte nfcCard) {
        CommandApdu apdu;
        TYLog.i(TAG, " call nfcStopSearch ");
        // nfcCard in P2 with no data; bare 90 00 means success.
        apdu = new CommandApdu(PrivateCmd.CmdNfcStopSearch.getCls(), PrivateCmd.CmdNfcStopSearch.getIns(), (byte) 0x00,
                nfcCard, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public CommandResponseData openIC() {
        // P1 0 opens, with the same P2 0x02 as closeIC.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x00, (byte) 0x02, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    public CommandResponseData openMsc() {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x00, (byte) 0x01, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * 开启射频模块
     * param
     *
     * @return CommandResponseData
     */
    public CommandResponseData openNFC() {
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x00, (byte) 0x04, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * 开启psam(宿主psam)
     *
     * @param
     * slotIndex 卡座选项，1：卡座1 2：卡座2 3：卡座3
     * @return CommandResponseData
     */
    public CommandResponseData openPSAMCard(int slotIndex) {
        // Same slot-to-P2 mapping as closePSAMCard, but with P1 0 to open.
        int psamType = 0;
        if (slotIndex == 3) {
            psamType = 0x20;
        } else if (slotIndex == 2) {
            psamType = 0x10;
        } else if (slotIndex == 1) {
            psamType = 0x08;
        }
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdOpenCloseCardPipe.getCls(), PrivateCmd.CommonSubCmdOpenCloseCardPipe.getIns(), (byte) 0x00, (byte) psamType, 0x00);
        byte[] cmdResponse = cmdResponse(apdu);
        return openCloseCardPipeResult(cmdResponse);
    }

    /**
     * pinpad 指令通用接口
     *
     * @param p1
     *         p1
     * @param p2
     *         p2
     * @param data
     *         数据
     * @return byte[]
     */
    public byte[] pinPadCalcPinBlock(byte p1, byte p2, byte[] data) {
        TYLog.i(TAG, "call PinPadCalcPinBlock");
        CommandApdu apdu;
        // p1, p2 and data are passed through unchanged; the one-argument overload below sends P1
        // and P2 as 0.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadCalcPinBlock.getCls(), PrivateCmd.CmdPinPadCalcPinBlock.getIns(), p1, p2, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public byte[] pinPadCalcPinBlock(byte[] data) {
        TYLog.i(TAG, "call PinPadCalcPinBlock");
        CommandApdu apdu;
        // Fixed P1 and P2 of 0; the raw reply with status word is returned.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadCalcPinBlock.getCls(), PrivateCmd.CmdPinPadCalcPinBlock.getIns(), (byte) 0x00, (byte) 0x00, data);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public boolean pinPadClose() {
        CommandApdu apdu;
        TYLog.i(TAG, " call pinPadClose ");
        // No data field; success means exactly 90 00.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadClose.getCls(), PrivateCmd.CmdPinPadClose.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean pinPadOpen() {
        CommandApdu apdu;
        TYLog.i(TAG, "call pinPadOpen ");
        apdu = new CommandApdu(PrivateCmd.CmdPinPadOpen.getCls(), PrivateCmd.CmdPinPadOpen.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * @param keyType
     *         主密钥类型：00-表示主密钥，01-表用户密钥
     * @param masterKeyID
     *         正整数
     * @param userKey
     *         管理用户密钥时传用户密钥id，主密钥时此字段没有
     * @return
     */
    public boolean pinPadSelectKey(byte keyType, byte masterKeyID, byte[] userKey) {
        CommandApdu apdu;
        TYLog.i(TAG, "call pinPadSelectKey ");
        // keyType in P1, masterKeyID in P2, userKey as the data field.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadSelectKey.getCls(), PrivateCmd.CmdPinPadSelectKey.getIns(), keyType, masterKeyID, userKey);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean pinPadUpdateMasterKey(byte algorithID, byte[] masterKey) {
        CommandApdu apdu;
        TYLog.i(TAG, " call pinPadUpdateMasterKey ");
        // algorithID goes in P2 with P1 0, and masterKey is the data field.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadUpdateMasterKey.getCls(), PrivateCmd.CmdPinPadUpdateMasterKey.getIns(), (byte) 0x00, algorithID, masterKey);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean pinPadUpdateUserKey(byte algorithID, byte masterKeyID, byte[] userKey) {
        CommandApdu apdu;
        TYLog.i(TAG, "call PinPadUpdateUserKey ");
        // algorithID in P1, masterKeyID in P2, userKey as data.
        apdu = new CommandApdu(PrivateCmd.CmdPinPadUpdateUserKey.getCls(), PrivateCmd.CmdPinPadUpdateUserKey.getIns(), algorithID, masterKeyID, userKey);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean ppDispText(byte line, byte halign, byte[] data) {
        CommandApdu apdu;
        TYLog.i(TAG, "call ppDispText ");
        // line in P1, halign in P2, text bytes as the data field.
        apdu = new CommandApdu(PrivateCmd.CmdppDispText.getCls(), PrivateCmd.CmdppDispText.getIns(), line, halign, data);
        return isCmdExcuteSuccess(apdu);
    }

    public byte[] queryCertificates(int index) {
        CommandApdu apdu;
        // index narrowed to a byte in P1; four-argument constructor with no data.
        apdu = new CommandApdu(PrivateCmd.CmdHSMQueryCertificates.getCls(), PrivateCmd.CmdHSMQueryCertificates.getIns(), (byte) index, (byte) 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    public byte[] queryMaxNumber() {
        TYLog.i(TAG, "call queryMaxNumber ");
        CommandApdu apdu;
        // No data; raw reply including the status word.
        apdu = new CommandApdu(PrivateCmd.CmdQueryMaxNumber.getCls(), PrivateCmd.CmdQueryMaxNumber.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        byte[] data = cmdResponse(apdu);
        return getValidDataFromResponse(data);
    }

    /**
     * 获取正在运行的应用的ID
     */
    public CommandResponseData querySubApplication() {
        CommandResponseData responseData = new CommandResponseData();
        // P2 1 queries, under the same command startSubApplication uses with P2 0.
        CommandApdu apdu = new CommandApdu(PrivateCmd.ChoiceSubApplication.getCls(), PrivateCmd.ChoiceSubApplication.getIns(), (byte) 0x00, (byte) 0x01, 0x00);
        byte[] response = cmdResponse(apdu);
        int tempStatus = getCmdResponseStatusCode(response);
        responseData.setStatusCode(tempStatus);
        if (tempStatus == 0x9000) {
            // The whole reply, status word included, is stored as hex, so a successful result ends
            // in 9000.
            responseData.setData(GPMethods.bytesToHexString(response));
        }
        return responseData;
    }

    /**
     * 读数据
     *
     * @param sectorIndex
     *         扇区号
     * @param blockOfSector
     *         块号
     * @return
     */
    public CommandResponseData readBlock(byte sectorIndex, byte blockOfSector) {
        TYLog.i(TAG, " call readBlock ");
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdReadBlock.getCls(), PrivateCmd.CmdReadBlock.getIns(), sectorIndex, blockOfSector, 0x00);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    public boolean readCard(byte cardType, int timeout) {
        CommandApdu apdu;
        boolean flag = false;
        TYLog.i(TAG, "call readCard ");
        byte[] timeOfByte = timeout2HexByte(timeout);
        // cardType goes in P2 and all bytes from timeout2HexByte form the data field.
        apdu = new CommandApdu(PrivateCmd.CmdSearchCard.getCls(), PrivateCmd.CmdSearchCard.getIns(), (byte) 0x00, cardType, timeOfByte);
        TYLog.i(TAG, "final cmd send to K81:" + GPMethods.bytesToHexString(apdu.toByteArray()));
        byte[] data = cmdResponse(apdu);
        TYLog.i(TAG, "K81 response data：" + GPMethods.bytesToHexString(data));
        if (data == null) {
            TYLog.e(TAG, "cmd receive is null");
            flag = false;
        } else {
            ResponseApdu responseApdu = new ResponseApdu(data);
            // Any reply ResponseApdu reports as success gives true, even one carrying data, unlike
            // methods built on isCmdExcuteSuccess; the data is only logged.
            if (responseApdu.isSuccess()) {
                TYLog.i(TAG, "ResponseApdu getData：" + GPMethods.bytesToHexString(responseApdu.getData()));
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 读客户数据
     *
     * @param dataIndex 数据索引
     *                  0x00 读取第一组客户数据
     *                  0x01 读取第二组客户数据
     *                  0x02 读取第三组客户数据
     *                  0x03 读取第四组客户数据
     *                  0x04 读取第五组客户数据
     * @return
     */
    public CommandResponseData readCustomData(int dataIndex) {
        CommandResponseData responseData = new CommandResponseData();
        // dataIndex in P1 selects a stored group and P2 0 reads; writeCustomData writes with P2 1
        // under the same command.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdCustomCacheStorage.getCls(), PrivateCmd.CommonSubCmdCustomCacheStorage.getIns(),
                (byte) dataIndex, (byte) 0x00, 0);

        byte[] responseByte = cmdResponse(apdu);
        int statusCode = getCmdResponseStatusCode(responseByte);
        responseData.setStatusCode(statusCode);
        if (statusCode == 0x9000) {
            byte[] response = getValidDataFromResponse(responseByte);
            // Data is set only when the reply holds more than its two status bytes; it is decoded
            // as platform-charset text without them.
            if (response != null && response.length > 2) {
                responseData.setData(new String(response, 0, response.length - 2));
            }
        }
        return responseData;
    }

    /**
     * M0卡读取数据
     *
     * @param blockNum 数据块数，CPUM1和CPUS50默认第3个块首地址为0，其余卡型为下一个块首地址 0-63block --> 0-0x3F
     * @return
     */
    public CommandResponseData readMifareUltralightCard(byte blockNum) {
        TYLog.i(TAG, " call readMifareUltralightCard");
        // blockNum in P2 with P1 0; the reply becomes the status plus hex data.
        return getCommandResponseData(cmdResponse(new CommandApdu(PrivateCmd.CmdUltralightRead.getCls(),
                PrivateCmd.CmdUltralightRead.getIns(), (byte) 0x00, blockNum, 0x00)));
    }

    public byte[] readSn() {
        CommandApdu apdu;
        // No data field; the raw reply is returned.
        apdu = new CommandApdu(PrivateCmd.ReadWriteSn.getCls(), PrivateCmd.ReadWriteSn.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        byte[] result = cmdResponse(apdu);
        return getValidDataFromResponse(result);
    }

    /**
     * 读取增值值
     *
     * @param sectorIndex
     *         扇区号
     * @return
     */
    public CommandResponseData readValue(byte sectorIndex, byte blockOfSector) {
        TYLog.i(TAG, " call readValue");
        // sectorIndex in P1, blockOfSector in P2, no data; status plus hex data returned.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdReadValue.getCls(), PrivateCmd.CmdReadValue.getIns(), sectorIndex, blockOfSector, 0x00);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    public boolean releaseK21ScreenControl() {
        CommandApdu apdu;
        // No data field; true only for a bare 90 00 reply.
        apdu = new CommandApdu(PrivateCmd.CmdReleaseK21ScreenControl.getCls(), PrivateCmd.CmdReleaseK21ScreenControl.getIns(), (byte) 0x00, (byte) 0x00, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * 用户密钥组选择
     *
     * @param groupIndex 密钥组索引
     * @return
     */
    public CommandResponseData selectKeyGroup(int groupIndex) {
        TYLog.i(TAG, " call selectKeyGroup");
        // P1 0 selects a key group and P1 1, in setEnAlgorithm, sets the algorithm under the same
        // command. Each sends its int argument narrowed to one data byte.
        byte[] data = new byte[]{(byte)groupIndex};
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdPinPadSelectKeyGroup.getCls(), PrivateCmd.CmdPinPadSelectKeyGroup.getIns(),
                (byte) 0x00, (byte) 0x00, data);
        byte[] response = cmdResponse(apdu);
        return getCommandResponseData(response);
    }

    /**
     * 加密算法选择
     *
     * @param keyAlgorithm 密钥对应的密钥加密算法
     *                     01：3DES
     *                     02：SM4
     * @return
     */
    public CommandResponseData setEnAlgorithm(int keyAlgorithm) {
        byte[] data = new byte[]{(byte)keyAlgorithm};
        // Same command as selectKeyGroup with P1 1; keyAlgorithm is narrowed to the single data
        // byte.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdPinPadSelectKeyGroup.getCls(), PrivateCmd.CmdPinPadSelectKeyGroup.getIns(),
                (byte) 0x01, (byte) 0x00, data);
        byte[] response = cmdResponse(apdu);
        return getCommandResponseData(response);
    }

    /**
     *  设置PINBLOCK格式
     * @param type PINBLOCK格式
     * @return 0
     */
    public int setPinBlockFormat(int type){
        // Only stores the value, and nothing is sent until getEncPinblock uses it as P2. The
        // return is always 0.
        pinFormat = type;
        return 0;
    }

    public boolean setRandomNum(byte[] userKey) {
        CommandApdu apdu;
        // userKey is sent as the data field; success requires a bare 90 00.
        apdu = new CommandApdu(PrivateCmd.SetRandomNum.getCls(), PrivateCmd.SetRandomNum.getIns(), (byte) 0x00, (byte) 0x00, userKey);
        return isCmdExcuteSuccess(apdu);
    }

    public boolean setSupportPinLen(byte pinLen, byte MaxFlag) {
        CommandApdu apdu;
        TYLog.i(TAG, "call setSupportPinLen ");
        // pinLen in P1, MaxFlag in P2, no data field.
        apdu = new CommandApdu(PrivateCmd.CmdSetSupportPinLen.getCls(), PrivateCmd.CmdSetSupportPinLen.getIns(), pinLen, MaxFlag, 0x00);
        return isCmdExcuteSuccess(apdu);
    }

    /**
     * 启动执行子应用的命令
     *
     * @param subApplicationID
     * @return
     */
    public CommandResponseData startSubApplication(String subApplicationID) {
        CommandResponseData responseData = new CommandResponseData();
        // The ID hex string is decoded into the data field with P2 0.
        CommandApdu apdu = new CommandApdu(PrivateCmd.ChoiceSubApplication.getCls(), PrivateCmd.ChoiceSubApplication.getIns(), (byte) 0x00, (byte) 0x00, GPMethods.str2bytes(subApplicationID));
        byte[] response = cmdResponse(apdu);
        int tempStatus = getCmdResponseStatusCode(response);
        responseData.setStatusCode(tempStatus);
        if (tempStatus == 0x9000) {
            // The ID is remembered only on 0x9000, and data becomes true; any other status sets
            // false and leaves the previous ID in place.
            CURRENT_SUBAPP_ID = subApplicationID;
            responseData.setData(true);
        } else {
            responseData.setData(false);
        }
        return responseData;
    }

    public boolean switchScreenControlToK21(byte[] userKey) {
        // userKey is the data field; success requires a bare 90 00 reply.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdSwitchScreenControlToK21.getCls(), PrivateCmd.CmdSwitchScreenControlToK21.getIns(), (byte) 0x00, (byte) 0x00, userKey);
        return isCmdExcuteSuccess(apdu);
    }

    public byte[] timeout2HexByte(int timeout) {
        // Formats timeout with GPMethods.Int2HexStr at width 4 and decodes the hex. readCard sends
        // every resulting byte, while nfcSearch sends only the first two.
        return GPMethods.str2bytes(GPMethods.Int2HexStr(timeout, 4));
    }

    /**
     * 执行发送指令传输
     *
     * @param cmd 指令
     * @return 返回相应数据+状态码
     */
    public byte[] transceive(byte[] cmd) {
        TYLog.i(TAG, "--->>> call transceive");
        // Every command in this class ends here and reaches the device through PosServiceSupport;
        // the reply is returned untouched.
        return mPosServiceSupport.transceive(cmd);
    }

    /**
     * 执行发送指令传输
     *
     * @param cmd 指令
     * @return 返回相应数据+状态码
     */
    public CommandResponseData transmit(final byte[] cmd) {
        TYLog.i(TAG, "--->>> call transmit");
        // cmd is sent as already-framed bytes, with no APDU building; the reply becomes status
        // plus hex data.
        return getCommandResponseData(transceive(cmd));
    }

    /**
     * IC卡透传命令
     *
     * @param data 请求数据：待透传数据
     * @return
     */
    public CommandResponseData transmitIC(byte[] data) {
        // Same pass-through command as emvIcCardPassThrough, but the reply is kept as status plus
        // hex data instead of being cut unread.
        CommandApdu apdu = new CommandApdu(PrivateCmd.EMVIcCardPassThrough.getCls(), PrivateCmd.EMVIcCardPassThrough.getIns(), (byte) 0x00, (byte) 0x00, data);

        byte[] responseByte = cmdResponse(apdu);

        CommandResponseData responseData = getCommandResponseData(responseByte);

        return responseData;
    }

    /**
     * PSAM卡透传命令
     *
     * @param cardChannelIndex 卡通道号
     * @param commandData
     *         命令数据
     * @return
     */
    public CommandResponseData transmitPSAM(int cardChannelIndex, byte[] commandData) {
        int p2 = 0;
        CommandApdu apdu;
        // Channel 3 maps to P2 2 and channel 2 to P2 1; channel 1 and any other value send P2 0.
        if (cardChannelIndex == 3) {
            p2 = 2;
        } else if (cardChannelIndex == 2) {
            p2 = 1;
        }

        apdu = new CommandApdu(PrivateCmd.PSAMPassThrough.getCls(), PrivateCmd.PSAMPassThrough.getIns(),
                (byte) 0x00, (byte) p2, commandData);
        byte[] responseByte = cmdResponse(apdu);
        return getCommandResponseData(responseByte);
    }

    public CommandResponseData transmitRF(byte[] data) {
        // Same command as emvNfcPassThrough, but the status survives in the returned object.
        CommandApdu apdu = new CommandApdu(PrivateCmd.EMVNfcPassThrough.getCls(), PrivateCmd.EMVNfcPassThrough.getIns(), (byte) 0x00, (byte) 0x00, data);

        byte[] responseByte = cmdResponse(apdu);

        CommandResponseData responseData = getCommandResponseData(responseByte);

        return responseData;
    }

    /**
     * 更新批次号和流水号
     *
     * @param batchNum
     * @param FlowNum
     * @return
     */
    public CommandResponseData updateBatchAndFlowNo(String batchNum, String FlowNum) {
        CommandResponseData responseData = new CommandResponseData();
        // batchNum and FlowNum are joined as hex text and decoded into one data field; only the
        // status is returned.
        byte[] responseByte = cmdResponse(new CommandApdu(PrivateCmd.CommonSubCmdBatchAndFlowNum.getCls(),
                PrivateCmd.CommonSubCmdBatchAndFlowNum.getIns(), (byte) 0x01, (byte) 0xFF, GPMethods.str2bytes(batchNum + FlowNum)));
        responseData.setStatusCode(getCmdResponseStatusCode(responseByte));
        return responseData;
    }

    /**
     * 更新MAK
     *
     * @param MAK
     * @return True         更新成功  False         更新失败
     */
    public CommandResponseData updateMAK(String MAK) {
        CommandResponseData responseData = new CommandResponseData();
        boolean mflag = false;
        // Accepts 22, 24, 38, 40, 54 or 56 hex characters after trimming. Odd byte counts (11, 19,
        // 27) are padded with FF to 12, 20 or 28 bytes. P1 4 selects MAK, P2 encodes the length
        // and the fifth byte is the byte count. Data holds the Boolean outcome; for empty input or
        // a bad length only data is set, and the status code is left untouched.
        if (MAK == null || MAK.trim().length() == 0) {
            TYLog.i(TAG, "mak will not be updated.");
            responseData.setData(mflag);
            return responseData;
        }

        if (MAK.trim().length() == 24 || MAK.trim().length() == 40
                || MAK.trim().length() == 56 || MAK.trim().length() == 22
                || MAK.trim().length() == 38 || MAK.trim().length() == 54) {
            TYLog.i(TAG, "prepare to update MAK");

            // For example, 38 hex characters are 19 bytes; adding FF makes 40 characters, which is
            // 20 bytes, so P2 becomes 0x00 and the frame is 25 bytes.
            if (MAK.trim().length() / 2 % 2 != 0) {
                MAK = MAK + "FF";
            }
            //region 更新MAK
            byte[] sendData = new byte[MAK.trim().length() / 2 + 5];
            byte[] headerBuf = new byte[]{PrivateCmd.CommonSubCmdUpdateWorkingKey.getCls(), PrivateCmd.CommonSubCmdUpdateWorkingKey.getIns(), 0x04, (byte) 0x00,
                    (byte) 0x00};

            // Both the unpadded and padded byte counts are listed, but after padding only 12, 20
            // or 28 can occur here.
            if (MAK.trim().length() / 2 == 11 || MAK.trim().length() / 2 == 12) {
                headerBuf[3] = 0x01; // 单倍长度密钥
            }
            if (MAK.trim().length() / 2 == 19 || MAK.trim().length() / 2 == 20) {
                headerBuf[3] = 0x00; // 双倍长度密钥
            }
            if (MAK.trim().length() / 2 == 27 || MAK.trim().length() / 2 == 28) {
                headerBuf[3] = 0x02; // 三倍长度密钥
            }
            // The length byte is the padded byte count, which matches the number of key bytes
            // copied after the header.
            headerBuf[4] = (byte) (MAK.trim().length() / 2);
            System.arraycopy(headerBuf, 0, sendData, 0, 5);
            System.arraycopy(GPMethods.str2bytes(MAK), 0, sendData, 5, MAK.trim().length() / 2);
            // Framed by hand and sent with transceive directly, so cmdResponse's log of the
            // command does not happen.
            byte[] recvData = transceive(sendData);
            int statusCode = getCmdResponseStatusCode(recvData);
            responseData.setStatusCode(statusCode);
            if (statusCode == 0x9000) { // 写入成功
                mflag = true;
            } else {
                mflag = false; // 密钥更新失败 密钥长度不支持 其他错误
            }

            //endregion

        } else {
            TYLog.i(TAG, "Failed updating mak:length error.");
            mflag = false;
        }
        responseData.setData(mflag);
        return responseData;
    }

    public CommandResponseData updateMainKey(String mKey, String checkValue) {
        String sourceData;
        if (checkValue != null) {
            sourceData = mKey + checkValue;
        } else {
            // Without a check value, the payload is built locally from two GPMethods.desecb
            // results over mKey, and the second is cut to 8 hex characters.
            sourceData = GPMethods.desecb("ffffffffffffffffffffffffffffffff", mKey, 0) + GPMethods.desecb(mKey, "00000000000000000000000000000000", 0).substring(0, 8);
        }
        CommandResponseData responseData = new CommandResponseData();
        // The INS is the master-key-update byte stored by getCommonSubAppConfigParam; only the
        // status is returned.
        byte[] responseByte = cmdResponse(new CommandApdu(PrivateCmd.CommonSubCmdUpdateMasterKey.getCls(),
                CommonSubAppConfigParams.getMasterKeyUpdateIns(), (byte) 0x00, (byte) 0x00,
                GPMethods.str2bytes(sourceData)));
        responseData.setStatusCode(getCmdResponseStatusCode(responseByte));
        return responseData;
    }

    /**
     * 更新商户号和终端号
     *
     * @param mch
     * @param term
     * @return
     */
    public CommandResponseData updateMerchantAndTerminalNo(String mch, String term) {
        StringBuilder sb = new StringBuilder();
        // Each non-null string is converted with str2HexStr and the two are joined with no
        // separator; a null one is left out.
        if (mch != null) {
            sb.append(GPMethods.str2HexStr(mch));
        }

        if (term != null) {
            sb.append(GPMethods.str2HexStr(term));
        }
        // Only the status word is returned; data is never set.
        byte[] date2Send = GPMethods.str2bytes(sb.toString());
        CommandResponseData responseData = new CommandResponseData();
        byte[] recvData = cmdResponse(new CommandApdu(PrivateCmd.CommonSubCmdDownloadMerAndTerNum.getCls(),
                PrivateCmd.CommonSubCmdDownloadMerAndTerNum.getIns(), (byte) 0x00, (byte) 0x00, date2Send));
        int statusCode = getCmdResponseStatusCode(recvData);
        responseData.setStatusCode(statusCode);
        return responseData;
    }

    /**
     * 更新PIK
     *
     * @param PIK
     * @return True         更新成功                    False         更新失败
     */
    public CommandResponseData updatePIK(String PIK) {
        CommandResponseData responseData = new CommandResponseData();
        boolean mflag = false;
        // Same length rules, padding and P2 mapping as updateMAK, with P1 3. Unlike updateMAK, it
        // also sets INVALID_ARGUMENT for empty input or an unsupported length.
        if (PIK == null || PIK.trim().length() == 0) {
            TYLog.i(TAG, "pik will not be updated.");
            responseData.setData(mflag);
            responseData.setStatusCode(INVALID_ARGUMENT);
            return responseData;
        }

        if (PIK.trim().length() == 24 || PIK.trim().length() == 40
                || PIK.trim().length() == 56 || PIK.trim().length() == 22
                || PIK.trim().length() == 38 || PIK.trim().length() == 54) {
            TYLog.i(TAG, "prepare to update PIK");
            if (PIK.trim().length() / 2 % 2 != 0) {
                PIK = PIK + "FF";
            }
            //region 更新PIK
            byte[] sendData = new byte[PIK.trim().length() / 2 + 5];

            byte[] headerBuf = new byte[]{PrivateCmd.CommonSubCmdUpdateWorkingKey.getCls(), PrivateCmd.CommonSubCmdUpdateWorkingKey.getIns(), 0x03, (byte) 0x00,
                    (byte) 0x00};
            // 12 padded bytes give P2 1, 20 give 0 and 28 give 2.
            if (PIK.trim().length() / 2 == 11 || PIK.trim().length() / 2 == 12) {
                headerBuf[3] = 0x01; // 单倍长度密钥
            }
            if (PIK.trim().length() / 2 == 19 || PIK.trim().length() / 2 == 20) {
                headerBuf[3] = 0x00; // 双倍长度密钥
            }
            if (PIK.trim().length() / 2 == 27 || PIK.trim().length() / 2 == 28) {
                headerBuf[3] = 0x02; // 三倍长度密钥
            }
            headerBuf[4] = (byte) (PIK.trim().length() / 2);
            System.arraycopy(headerBuf, 0, sendData, 0, 5);

            System.arraycopy(GPMethods.str2bytes(PIK), 0, sendData, 5, PIK.trim().length() / 2);
            byte[] recvData = transceive(sendData);
            int statusCode = getCmdResponseStatusCode(recvData);
            responseData.setStatusCode(statusCode);
            if (statusCode == 0x9000) {  // 写入成功
                mflag = true;
            } else {
                mflag = false; //  密钥更新失败 密钥长度不支持 其他错误
            }

            //endregion

        } else {
            TYLog.i(TAG, "Failed updating pik:length error.");
            responseData.setStatusCode(INVALID_ARGUMENT);
            mflag = false;
        }
        responseData.setData(mflag);

        return responseData;
    }

    /**
     * 更新TDK
     *
     * @param TDK
     * @return True         更新成功                    False         更新失败
     */
    public CommandResponseData updateTDK(String TDK) {
        CommandResponseData responseData = new CommandResponseData();
        boolean mflag = false;
        // Same as updatePIK, with P1 2; empty input and bad lengths set INVALID_ARGUMENT.
        if (TDK == null || TDK.trim().length() == 0) {
            TYLog.i(TAG, "tdk will not be updated.");
            responseData.setData(mflag);
            responseData.setStatusCode(INVALID_ARGUMENT);
            return responseData;
        }

        if (TDK.trim().length() == 24 || TDK.trim().length() == 40
                || TDK.trim().length() == 56 || TDK.trim().length() == 22
                || TDK.trim().length() == 38 || TDK.trim().length() == 54) {
            TYLog.i(TAG, "prepare to update TDK");

            if (TDK.trim().length() / 2 % 2 != 0) {
                TDK = TDK + "FF";
            }
            //region 更新TDK
            byte[] sendData = new byte[TDK.trim().length() / 2 + 5];

            // P1 2 identifies this key type in the shared working-key update command; updatePIK
            // uses 3 and updateMAK 4.
            byte[] headerBuf = new byte[]{PrivateCmd.CommonSubCmdUpdateWorkingKey.getCls(), PrivateCmd.CommonSubCmdUpdateWorkingKey.getIns(), 0x02, (byte) 0x00,
                    (byte) 0x00};
            if (TDK.trim().length() / 2 == 11 || TDK.trim().length() / 2 == 12) {
                headerBuf[3] = 0x01; // 单倍长度密钥
            }
            if (TDK.trim().length() / 2 == 19 || TDK.trim().length() / 2 == 20) {
                headerBuf[3] = 0x00; // 双倍长度密钥
            }
            if (TDK.trim().length() / 2 == 27 || TDK.trim().length() / 2 == 28) {
                headerBuf[3] = 0x02; // 三倍长度密钥
            }
            headerBuf[4] = (byte) (TDK.trim().length() / 2);
            System.arraycopy(headerBuf, 0, sendData, 0, 5);
            System.arraycopy(GPMethods.str2bytes(TDK), 0, sendData, 5, TDK.trim().length() / 2);
            byte[] recvData = transceive(sendData);
            int statusCode = getCmdResponseStatusCode(recvData);
            responseData.setStatusCode(statusCode);
            if (statusCode == 0x9000) {  // 写入成功
                mflag = true;
            } else {
                mflag = false; //  密钥更新失败 密钥长度不支持 其他错误
            }
            //endregion

        } else {
            TYLog.i(TAG, "Failed updating tdk:length error.");
            responseData.setStatusCode(INVALID_ARGUMENT);
            mflag = false;
        }
        responseData.setData(mflag);
        return responseData;
    }

    /**
     * 更新session Key
     *
     * @param sData
     * @return
     */
    public CommandResponseData updateTransKey(String sData) {
        TYLog.i(TAG, " call updateTransKey");
        // sData hex is decoded as the data field; the result is status plus hex data.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CommonSubCmdUpdateTransKey.getCls(), PrivateCmd.CommonSubCmdUpdateTransKey.getIns(), (byte) 0x00, (byte) 0x00,
                GPMethods.str2bytes(sData));
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    /**
     * 验证扇区密钥
     *
     * @param sectorIndex
     *         扇区号
     * @param keyType
     *         密钥类型
     * @param key
     * @return
     */
    public CommandResponseData verifyKey(byte sectorIndex, byte keyType, byte[] key) {
        TYLog.i(TAG, "call verifyKey");
        // sectorIndex in P1, keyType in P2, key as the data field.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdVerifyKey.getCls(), PrivateCmd.CmdVerifyKey.getIns(), sectorIndex, keyType, key);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    /**
     * 写数据，多块操作只用于扇区中敏感数据
     *
     * @param sectorIndex
     *         扇区号
     * @param blockOfSector
     *         块号
     * @param buffer
     *         写入数据
     * @return
     */
    public CommandResponseData writeBlock(byte sectorIndex, byte blockOfSector, byte[] buffer) {
        TYLog.i(TAG, "call writeBlock");
        // sectorIndex in P1, blockOfSector in P2, buffer as data; status plus hex data returned.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdWriteBlock.getCls(), PrivateCmd.CmdWriteBlock.getIns(), sectorIndex, blockOfSector, buffer);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    /**
     * 写客户数据
     *
     * @param dataIndex
     * @param setByte   写入字节
     * @return
     */
    public CommandResponseData writeCustomData(int dataIndex, String setByte) {
        CommandResponseData responseData = new CommandResponseData();
        // P2 1 writes the bytes of setByte, encoded in the platform charset, into the group chosen
        // by dataIndex. A null setByte throws before anything is sent, and only the status is
        // returned.
        byte[] responseByte = cmdResponse(new CommandApdu(
                PrivateCmd.CommonSubCmdCustomCacheStorage.getCls(), PrivateCmd.CommonSubCmdCustomCacheStorage.getIns(),
                (byte) dataIndex, (byte) 0x01, setByte.getBytes()));
        responseData.setStatusCode(getCmdResponseStatusCode(responseByte));
        return responseData;
    }


    /**
     * M0卡写数据，多块操作只用于扇区中敏感数据
     *
     * @param blockNum       数据块数，CPUM1和CPUS50默认第3个块首地址为0，其余卡型为下一个块首地址 0-63block --> 0-0x3F
     * @param writeByte      写入数据
     * @return
     */
    public CommandResponseData writeMifareUltralightCard(byte blockNum, byte[] writeByte) {
        TYLog.i(TAG, "call writeMifareUltralightCard");
        // blockNum in P2 with P1 0; writeByte is the data field.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdUltralightWrite.getCls(), PrivateCmd.CmdUltralightWrite.getIns(), (byte) 0x00, blockNum, writeByte);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }

    /**
     * 设置增值值
     *
     * @param sectorIndex
     *         扇区， 1K的卡0-15，4K的卡0-39；不同的芯片加密扇区不一样。
     * @param blockOfSector
     *         扇区块索引0x0-0xf(15)4*15见备注
     * @param indata
     *         设置的内容，4字节，反序存入
     * @return
     */
    public CommandResponseData writeValue(byte sectorIndex, byte blockOfSector, byte[] indata) {
        TYLog.i(TAG, "call writeValue");
        // sectorIndex in P1, blockOfSector in P2, indata as the data field; status plus hex data
        // returned.
        CommandApdu apdu = new CommandApdu(PrivateCmd.CmdWriteValue.getCls(), PrivateCmd.CmdWriteValue.getIns(), sectorIndex, blockOfSector, indata);
        byte[] data = cmdResponse(apdu);
        return getCommandResponseData(data);
    }
}
