/*
 * Builds one application parameter set from a TLV-encoded byte array and gives it identity by its
 * aid alone. unpack turns the bytes into a hex string and hands it to TlvUtils.builderTlvMap to
 * get a tag-to-value map. It then copies fifteen tags into the matching fields through the
 * setters. Values stay as raw byte arrays, with no decoding of amounts or percentages.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.util.Arrays;
import java.util.Map;

public class AidParam {
    private byte[] aid;                             // 终端应用标识符
    private byte[] asi;                            // 应用选择标志
    private byte[] avn;                             // 应用版本号
    private byte[] tacDefault;                      // 终端行为代码-缺省
    private byte[] tacOnline;                       // 终端行为代码-联机
    private byte[] tacDenial;                       // 终端行为代码-拒绝
    private byte[] floorLimit;                      // 应用最低限额
    private byte[] threshold;                       // 阀值（Biased Random Selection）
    private byte[] maxTargetPercent;                // 最大目标百分比（Biased Random Selection）
    private byte[] targetPercent;                   // 目标百分比（Biased Random Selection）
    private byte[] ddol;                            // 终端默认DDOL
    private byte[] eTransLimit;                     // 电子现金交易限额
    private byte[] contactlessFloorLimit;           // 终端非接触脱机最低限额
    private byte[] contactlessTransLimit;           // 非接触交易限额
    private byte[] cvmLimit;                        // 持卡人验证方法（CVM) 限额

    /**
     * Each field is looked up by its integer tag, e.g. the value under 0x9F06 becomes aid. A tag
     * the map lacks leaves its field null, and tags outside these fifteen are dropped.
     */
    public static AidParam unpack(byte[] aidParamBytes) {
        Map<Integer, byte[]> map = TlvUtils.builderTlvMap(GPMethods.bytesToHexString(aidParamBytes));
        AidParam aidParam = new AidParam();
        aidParam.setAid(map.get(0x9F06));
        aidParam.setAsi(map.get(0xDF01));
        aidParam.setAvn(map.get(0x9F09));
        aidParam.setTacDefault(map.get(0xDF11));
        aidParam.setTacOnline(map.get(0xDF12));
        aidParam.setTacDenial(map.get(0xDF13));
        aidParam.setFloorLimit(map.get(0x9F1B));
        aidParam.setThreshold(map.get(0xDF15));
        aidParam.setMaxTargetPercent(map.get(0xDF16));
        aidParam.setTargetPercent(map.get(0xDF17));
        aidParam.setDdol(map.get(0xDF14));
        aidParam.setETransLimit(map.get(0x9F7B));
        aidParam.setContactlessFloorLimit(map.get(0xDF19));
        aidParam.setContactlessTransLimit(map.get(0xDF20));
        aidParam.setCvmLimit(map.get(0xDF21));
        return aidParam;
    }

    public AidParam() {
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAsi(byte[] asi) {
        this.asi = asi;
    }

    public void setAvn(byte[] avn) {
        this.avn = avn;
    }

    public void setContactlessFloorLimit(byte[] contactlessFloorLimit) {
        this.contactlessFloorLimit = contactlessFloorLimit;
    }

    public void setContactlessTransLimit(byte[] contactlessTransLimit) {
        this.contactlessTransLimit = contactlessTransLimit;
    }

    public void setCvmLimit(byte[] cvmLimit) {
        this.cvmLimit = cvmLimit;
    }

    public void setDdol(byte[] ddol) {
        this.ddol = ddol;
    }

    public void setETransLimit(byte[] eTransLimit) {
        this.eTransLimit = eTransLimit;
    }

    public void setFloorLimit(byte[] floorLimit) {
        this.floorLimit = floorLimit;
    }

    public void setMaxTargetPercent(byte[] maxTargetPercent) {
        this.maxTargetPercent = maxTargetPercent;
    }

    public void setTacDefault(byte[] tacDefault) {
        this.tacDefault = tacDefault;
    }

    public void setTacDenial(byte[] tacDenial) {
        this.tacDenial = tacDenial;
    }

    public void setTacOnline(byte[] tacOnline) {
        this.tacOnline = tacOnline;
    }

    public void setTargetPercent(byte[] targetPercent) {
        this.targetPercent = targetPercent;
    }

    public void setThreshold(byte[] threshold) {
        this.threshold = threshold;
    }

    /**
     * Two instances are equal when their aid arrays hold the same bytes, whatever their limits or
     * action codes. So in a set, or as a map key, a second parameter set with the same aid counts
     * as a duplicate. Two null aids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AidParam)) return false;
        AidParam that = (AidParam) o;
        return Arrays.equals(this.aid, that.aid);
    }

    /**
     * Hashes the aid contents only, matching equals; a null aid hashes to 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.aid);
    }
}
