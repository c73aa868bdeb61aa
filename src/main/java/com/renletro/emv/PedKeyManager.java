/*
 * Loads keys into the PED through the SDK's PosSecurityManager and also offers DES, MAC,
 * random-byte, erase and card-manager calls. Most write methods fill a PedKeyInfo (source key type
 * and index, destination type and index, algorithm flag, length, key bytes, in the order
 * writeKeyWithCheck's Javadoc lists) and a PedKcvInfo (check mode, 5-byte check buffer). They then
 * return the PedWriteKey status unchanged, and differ only in which fields they fix and how the
 * check mode is chosen. Several variants first write the same key to a second slot through another
 * write method and return only the main write's status.
 */
package com.renletro.emv;

import android.os.Bundle;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import com.renletro.log.Logger;

public class PedKeyManager {
    /**
     * Every PED call of this instance goes through this manager; the card manager below is used
     * only by closeCard and removeCard.
     */
    private PosSecurityManager securityManager = PosSecurityManager.getDefault();

    private PosCardManager cardManager = PosCardManager.getDefault();

    private PosAccessoryManager accessoryManager = PosAccessoryManager.getDefault();

    /**
     * 写入密钥校验
     * 
     * pedKeySrcType int 源密钥类型
     * 
     * pedKeySrcIndex int 源密钥索引
     * 
     * pedKeyDstType int 目的密钥类型
     * 
     * pedKeyDstIndex int 目的密钥索引
     * 
     * algthflag int 算法标志
     * 
     * aucbufLenIn int 密钥长度
     * 
     * aucBufln : byte[] 密钥
     * 
     * ucMode int 0:无校验码 1：KCV校验
     * 
     * aucCheckBufIn : byte[] 校验码
     * 
     * @return PedWriteKey 的返回码
     */
    public int writeKeyWithCheck(int pedKeySrcType, int pedKeySrcIndex, int pedKeyDstType, int pedKeyDstIndex,
                                 int algthflag, int aucbufLenIn, byte[] aucBufIn, int ucMode, byte[] aucCheckBufIn) {
        // Every argument is logged first, and aucBufIn.length is read here, so a null key throws
        // before anything reaches the PED.
        Logger.logInfo(getClass() , "PedWriteKey:");
        Logger.logInfo(getClass() ,
                "srcKeyType:" + pedKeySrcType + " srcKeyIdx:" + pedKeySrcIndex + " dstKeyType:" + pedKeyDstType
                        + " dstKeyIdx:" + pedKeyDstIndex + " algthflag:" + algthflag + " dstKeyLen:" + aucbufLenIn
                        + " bufInLen:" + aucBufIn.length);
        Logger.logInfo(getClass() , "mode:" + ucMode);
        if (aucCheckBufIn != null) Logger.logInfo(getClass() ,
                "aucCheckBufIn:" + HexUtil.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
        // Mode 0 sends five zero bytes whatever the caller passed, so callers such as
        // loadPlainSM4Key can pass null. Any other mode passes aucCheckBufIn unchanged, null
        // included.
        if (ucMode == 0) {
            aucCheckBufIn = new byte[5];
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(pedKeySrcType, pedKeySrcIndex, pedKeyDstType, pedKeyDstIndex,
                algthflag, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Source type is fixed at 2, the algorithm flag at 0, and the length is taken from aucBufIn.
     * Unlike the other methods with a check buffer, ucMode is used as given; a null check buffer
     * is only swapped for five zero bytes, so mode 1 with null sends zeros as the check.
     */
    public int writeKeyWithKcv(int pedKeyDstType, int pedKeyDstIndex,
                               int pedKeySrcIndex, byte[] aucBufIn, int ucMode, byte[] aucCheckBufIn) {
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeySrcIndex,
                pedKeyDstType, pedKeyDstIndex, 0, aucBufIn.length, aucBufIn);
        PedKcvInfo pedKcvInfo;
        byte[] aucCheckBufIn2 = new byte[5];
        if(aucCheckBufIn != null){
            pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        }else{
            pedKcvInfo = new PedKcvInfo(ucMode,aucCheckBufIn2);
        }
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Writes a destination-type-5 key under source type 2 at pedKeySrcIndex with no check. This is
     * also the helper that writeDesKeyWithKcv, writeKeyType4 and writeKeyType6WithKcv2 use for
     * their copy at index + 1.
     */
    public int writeDesKey(int pedKeySrcIndex, int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeySrcIndex,
                5, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * A null aucCheckBufIn selects mode 0 with five zero bytes, otherwise mode 1 with the given
     * bytes. The same rule recurs in the later methods that take a check buffer.
     */
    public int writeDesKeyWithKcv(int pedKeySrcIndex, int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                                  byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeySrcIndex,
                3, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        Logger.logInfo(getClass(),"[pedKeyInfo] = "+pedKeyInfo.toString());
        Logger.logInfo(getClass(),""+pedKcvInfo.toString());
        // 同一密钥也写入下一个索引
        writeDesKey(pedKeySrcIndex, pedKeyDstIndex+1, aucBufIn, aucbufLenIn);
        // The type-5 copy at pedKeyDstIndex + 1 is written before this main type-3 write, and only
        // this write's status is returned.
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * The input is wrapped in a PosByteArray and sent to PedCalDes with key keyIndex and length
     * len; out is passed through as given.
     */
    public int calculateDes(int keyIndex, int i, byte[] out, byte[] in, int len) {
        PosByteArray posByteArray = new PosByteArray(in, in.length);
        int ret = securityManager.PedCalDes(keyIndex, len, out, posByteArray);
        int times = 0;
        // 失败时间隔 100ms 最多重试 3 次
        while (ret < 0) {
            try {
                Thread.currentThread().sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counting calls: one first try plus up to three retries makes at most four PedCalDes
            // calls. After the fourth failure the loop still sleeps 100 ms once more before
            // breaking, so failures wait about 400 ms in all.
            if (times >= 3) {
              break;
            }
            times++;
            ret = securityManager.PedCalDes(keyIndex, len, out, posByteArray);
        }
        // Only on status 0 is posByteArray.buffer copied over the start of in, which must be at
        // least that long or arraycopy throws; a positive non-zero status ends the loop but copies
        // nothing.
        if (ret == 0) {
            System.arraycopy(posByteArray.buffer, 0, in, 0, posByteArray.buffer.length);
        }
        return ret;
    }
    
    /**
     * Plain write from source type and index 0 to destination type 5, with no check.
     */
    public int writeTdesKey(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0,
                5, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeTdesKeyWithKcv(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                                   byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // The parameter pedKeyDstIndex fills the source-index slot; the destination is fixed at
        // type 3, index 1. A type-5 copy goes to index 10 first through writeKeyWithKcv's sibling
        // writeKeyType5, and its status is not kept.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeyDstIndex,
                3, 1, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeKeyType5(10, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Source 0/0, destination type 4 index 2. Here the check buffer handed to PedKcvInfo is null,
     * not five zero bytes as in the other fixed writers.
     */
    public int writeMasterKey(byte[] aucBufIn, int aucbufLenIn) {
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 4, 2, 0, aucbufLenIn,
                aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, null);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Writes to destination type 2 at keyIndex from source 0/0, with no check, and logs both info
     * objects at error level.
     */
    public int writeKeyDebug(byte[] aucThreeDesKey, int keyIndex, int length) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 2, keyIndex, 0,
                length, aucThreeDesKey);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        Logger.logError(getClass(),""+pedKeyInfo.toString());
        Logger.logError(getClass(),""+pedKcvInfo.toString());
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Source type 1 index 1; the parameter named type becomes the destination index under
     * destination type 2.
     */
    public int writeCheckedKey(byte[] data, int type, int length, byte[] checks) {
        int ucMode = 0;
        if(checks == null){
            checks = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1, 2, type, 0, length,
                data);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, checks);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int closeCard() {
        return cardManager.close();
    }
    
    public int removeCard() {
        Bundle mode = new Bundle();
        mode.putInt("picccard-mode", 82);
        return cardManager.removeCard(mode);
    }
    
    /**
     * The same time value is passed as both arguments of PedSetIntervalTime.
     */
    public int setIntervalTime(int time) {
        return securityManager.PedSetIntervalTime(time, time);
    }
    
    /**
     * Same slots as writeDesKey, but with algorithm flag 32.
     */
    public int writeDesKeyMode32(int pedKeySrcIndex, int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeySrcIndex,
                5, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeDesKeyMode32WithKcv(int pedKeySrcIndex, int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                                        byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // Type-3 write with algorithm flag 32. Its copy at pedKeyDstIndex + 1 goes through
        // writeDesKeyMode32 first, and only this write's status is returned.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2,
                pedKeySrcIndex, 3, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeDesKeyMode32(pedKeySrcIndex, pedKeyDstIndex + 1, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    /**
     * Works like calculateDes but calls PedGetMac once, with no retry; on status 0 the buffer is
     * copied back over the start of in.
     */
    public int calculateMac(int keyIndex, int i, byte[] out, byte[] in, int len) {
        PosByteArray rs = new PosByteArray(in, in.length);
        int ret = securityManager.PedGetMac(keyIndex, len, out, rs);
        if (ret == 0) {
            System.arraycopy(rs.buffer, 0, in, 0, rs.buffer.length);
        }
        return ret;
    }
    
    /**
     * Source 0/0, destination type 5, algorithm flag 32, no check.
     */
    public int writeTdesKeyMode32(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0,
                5, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeTdesKeyMode32WithKcv(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                                         byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // The algorithm flag here is 0 and the destination is fixed at type 4 index 2, with
        // pedKeyDstIndex as the source index. A type-5 copy goes to index 11 first.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2,
                pedKeyDstIndex, 4, 2, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeKeyType5(11, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }

    /**
     * Fixed slot: source 0/0, destination type 5 index 9.
     */
    public int writeKeyType9(byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, 9, 0, aucbufLenIn,
                aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }

    /**
     * Source 0/0, destination type 2 at index, flag 32, no check.
     */
    public int writeKeyMode32(byte[] aucBufIn, int index, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 2, index,
                32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyAndLogResult(byte[] aucBufIn, int index, int aucbufLenIn,
                                    byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // The source index is fixed at 64 under source type 2, and the status is logged before it
        // is returned.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 64, 2,
                index, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        Logger.logInfo(getClass(),"[pedKeyInfo] = "+pedKeyInfo.toString());
        Logger.logInfo(getClass(),""+pedKcvInfo.toString());
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        Logger.logInfo(getClass(),""+ret);
        return ret;
    }
    
    /**
     * The PedGetRandom status is not passed back; the caller receives only the array object.
     */
    public PosByteArray getRandomBytes(int size) {
        PosByteArray random = new PosByteArray();
        securityManager.PedGetRandom(size, random);
        return random;
    }

    public int erase() {
        return securityManager.PedErase();

    }
    public int writeKeyType4(int pedKeyDstType, int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                             byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // pedKeyDstType is used as the source index, both here and in writeDesKey's copy at
        // pedKeyDstIndex + 1, which is written first as type 5.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeyDstType,
                4, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        Logger.logInfo(getClass(),"[pedKeyInfo] = "+pedKeyInfo.toString());
        Logger.logInfo(getClass(),""+pedKcvInfo.toString());
        writeDesKey(pedKeyDstType, pedKeyDstIndex+1, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    /**
     * Source type 2 index 1, destination type 5 at pedKeyDstIndex, no check. This is the helper
     * behind the extra copies at indexes 10, 11 and 12.
     */
    public int writeKeyType5(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 1,
                5, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    public int writeKeyType6WithKcv(int pedKeyDstIndex, byte[] aucBufIn, int aucbufLenIn,
                                    byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // The destination is fixed at type 6 index 6, with pedKeyDstIndex as the source index; a
        // type-5 copy goes to index 12 first.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2,
                pedKeyDstIndex, 6, 6, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeKeyType5(12, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyType12(byte[] aucBufIn, int aucbufLenIn) {
        byte[] aucCheckBufIn = new byte[5];
        // Same slot as writeKeyType6WithKcv's copy (type 5 index 12), but written from source 0/0
        // rather than 2/1.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, 12, 0, aucbufLenIn,
                aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyModeFlag32WithKcv(byte[] aucBufIn, int pedKeyDstIndex, int aucbufLenIn,
                                         byte[] aucCheckBufIn) {
        // A null check leaves ucMode at its initial 0. Source 1/1, destination type 2, flag 32.
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1,
                2, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyType4Mode32WithKcv(int pedKeyDstType, int pedKeyDstIndex, byte[] aucBufIn,
                                          int aucbufLenIn, byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // Flag-32 form of writeKeyType4; its copy at pedKeyDstIndex + 1 is written first through
        // writeDesKeyMode32.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeyDstType,
                4, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeDesKeyMode32(pedKeyDstType, pedKeyDstIndex+1, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyType6WithKcv2(int pedKeyDstType, int pedKeyDstIndex, byte[] aucBufIn,
                                     int aucbufLenIn, byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // Type-6 counterpart of writeKeyType4: pedKeyDstType is the source index, and the copy at
        // pedKeyDstIndex + 1 goes through writeDesKey.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeyDstType,
                6, pedKeyDstIndex, 0, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        Logger.logInfo(getClass(),"[pedKeyInfo] = "+pedKeyInfo.toString());
        Logger.logInfo(getClass(),""+pedKcvInfo.toString());
        writeDesKey(pedKeyDstType, pedKeyDstIndex+1, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }
    
    public int writeKeyType6Mode32WithKcv(int pedKeyDstType, int pedKeyDstIndex, byte[] aucBufIn,
                                          int aucbufLenIn, byte[] aucCheckBufIn) {
        int ucMode = 0;
        if(aucCheckBufIn == null){
            aucCheckBufIn = new byte[5];
            ucMode = 0;
            Logger.logError(getClass(),"");
        }else{
            ucMode = 1;
            Logger.logError(getClass(),"");
        }
        // Flag-32 form of writeKeyType6WithKcv2, with its copy written through writeDesKeyMode32.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, pedKeyDstType,
                6, pedKeyDstIndex, 32, aucbufLenIn, aucBufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(ucMode, aucCheckBufIn);
        writeDesKeyMode32(pedKeyDstType, pedKeyDstIndex+1, aucBufIn, aucbufLenIn);
        int ret = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        return ret;
    }

    /** Field-62 "97" key: the PIN key (TPK) under TMK tmkIndex, checked against the 8-byte check value. */
    public int loadKey97(int tmkIndex, byte[] key, int len, byte[] check) {
        // Source type 2 with both indexes set to tmkIndex, destination type 3, always mode 1, with
        // the check reshaped by kcvOf. loadKey98 and loadKey99 differ only in destination types 4
        // and 5.
        return writeKeyWithCheck(2, tmkIndex, 3, tmkIndex, 0, len, key, 1, kcvOf(check));
    }

    /** Field-62 "98" key: the MAC key (TAK) under TMK tmkIndex. */
    public int loadKey98(int tmkIndex, byte[] key, int len, byte[] check) {
        return writeKeyWithCheck(2, tmkIndex, 4, tmkIndex, 0, len, key, 1, kcvOf(check));
    }

    /** Field-62 "99" key: the data key (TDK) under TMK tmkIndex. */
    public int loadKey99(int tmkIndex, byte[] key, int len, byte[] check) {
        return writeKeyWithCheck(2, tmkIndex, 5, tmkIndex, 0, len, key, 1, kcvOf(check));
    }

    /**
     * Builds the 5-byte check buffer: 0x04 followed by the first 4 bytes of check. So check needs
     * at least 4 bytes, and any further bytes are ignored.
     */
    private static byte[] kcvOf(byte[] check) {
        byte[] kcv = new byte[5];
        kcv[0] = 0x04;
        System.arraycopy(check, 0, kcv, 1, 4);
        return kcv;
    }

    /** Work key of keyType at keyIndex, encrypted under TMK tmkIndex; mode 1 checks kcv. */
    public int loadWorkKey(int keyType, int keyIndex, int tmkIndex, byte[] key, int mode, byte[] kcv) {
        // The length comes from key.length, and mode and kcv pass straight through, so mode 0
        // ignores whatever kcv holds.
        return writeKeyWithCheck(2, tmkIndex, keyType, keyIndex, 0, key.length, key, mode, kcv);
    }

    /** PIN key (TPK) at index, encrypted under TMK 1; kcv null = unchecked. */
    public int loadWorkKey(int index, byte[] key, int len, byte[] kcv) {
        // The source is fixed at type 2 index 1. A null kcv gives mode 0, and writeKeyWithCheck
        // then sends five zero bytes; a non-null kcv gives mode 1 and is passed as given.
        return writeKeyWithCheck(2, 1, 3, index, 0, len, key, kcv == null ? 0 : 1, kcv);
    }

    /** PIN key (TPK) at keyIndex, 3DES-encrypted under TMK mkid. */
    public int loadWorkKeyByMainKey(int mkid, int keyIndex, byte[] key, int len, byte[] kcv) {
        // Same null rule for the mode, with source index mkid and flag 0.
        return writeKeyWithCheck(2, mkid, 3, keyIndex, 0, len, key, kcv == null ? 0 : 1, kcv);
    }

    /** PIN key (TPK) at keyIndex, SM4-encrypted under TMK mkid. */
    public int loadWorkKeySM4ByMainKey(int mkid, int keyIndex, byte[] key, int len, byte[] kcv) {
        // As loadWorkKeyByMainKey, but with algorithm flag 32.
        return writeKeyWithCheck(2, mkid, 3, keyIndex, 32, len, key, kcv == null ? 0 : 1, kcv);
    }

    /** Plain SM4 main key (TMK) at index. */
    public int loadPlainSM4Key(int index, byte[] key, int len) {
        // Source 0/0, destination type 2, flag 32 and mode 0, so the null check becomes five zero
        // bytes inside writeKeyWithCheck.
        return writeKeyWithCheck(0, 0, 2, index, 32, len, key, 0, null);
    }
}
