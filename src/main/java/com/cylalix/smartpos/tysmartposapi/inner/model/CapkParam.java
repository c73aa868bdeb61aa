/*
 * Builds a public key record from TLV-encoded bytes and identifies it by the pair of rid and
 * capkIdx. unpack converts the bytes to hex, asks TlvUtils.builderTlvMap for a tag map, and stores
 * eight tag values as raw arrays.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.util.Arrays;
import java.util.Map;

public class CapkParam {
    private byte[] rid;
    private byte[] capkIdx;
    private byte[] modulus;
    private byte[] exponent;
    private byte[] hashId;
    private byte[] SignId;
    private byte[] expireDate;
    private byte[] checkSum;

    /**
     * Reads rid from 0x9F06 and capkIdx from 0x9F22, and the rest from DF-prefixed tags; a tag
     * absent from the map leaves its field null.
     */
    public static CapkParam unpack(byte[] capkParamBytes) {
        Map<Integer, byte[]> map = TlvUtils.builderTlvMap(GPMethods.bytesToHexString(capkParamBytes));
        CapkParam capkParam = new CapkParam();
        capkParam.setRid(map.get(0x9F06));
        capkParam.setCapkIdx(map.get(0x9F22));
        capkParam.setExpireDate(map.get(0xDF05));
        capkParam.setHashId(map.get(0xDF06));
        capkParam.setSignId(map.get(0xDF07));
        capkParam.setModulus(map.get(0xDF02));
        capkParam.setExponent(map.get(0xDF04));
        capkParam.setCheckSum(map.get(0xDF03));
        return capkParam;
    }

    public CapkParam() {

    }

    public void setCapkIdx(byte[] capkIdx) {
        this.capkIdx = capkIdx;
    }

    public void setCheckSum(byte[] checkSum) {
        this.checkSum = checkSum;
    }

    public void setExpireDate(byte[] expireDate) {
        this.expireDate = expireDate;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public void setHashId(byte[] hashId) {
        this.hashId = hashId;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public void setSignId(byte[] signId) {
        SignId = signId;
    }

    /**
     * Equal when both rid and capkIdx match by content, so two records that differ only in modulus
     * or expireDate are treated as the same key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CapkParam)) return false;
        CapkParam that = (CapkParam) o;
        return (Arrays.equals(this.rid, that.rid) && (Arrays.equals(this.capkIdx, that.capkIdx)));
    }

    /**
     * Combines the two content hashes as 31 * hash(rid) + hash(capkIdx), consistent with equals; a
     * null array contributes 0.
     */
    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(this.rid) + Arrays.hashCode(this.capkIdx);
    }
}
