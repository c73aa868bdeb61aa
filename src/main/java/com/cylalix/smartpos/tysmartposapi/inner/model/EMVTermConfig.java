/*
 * Holds terminal and merchant settings for an EMV kernel and turns them into two forms.
 * packVariable joins one TlvUtils.packet string per tag and converts the result to bytes with
 * GPMethods.str2bytes, while writeToParcel and CREATOR move every field, extField included, across
 * Android Parcels. The object is a plain mutable bean filled through setters, and nothing checks
 * the values. packVariable reads whatever the fields hold at the moment it is called. extField
 * travels through the Parcel and toString but is never packed into the byte array.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.util.HashMap;
import java.util.Map;

public class EMVTermConfig implements Parcelable{
    /**
     * 参考货币折算
     * **/
    private long referCurrCon;
    /**
     * 商户名字
     * **/
    private String merchName;
    /**
     * 商户类型
     * **/
    private String merchCateCode;
    /**
     * 商户号
     * **/
    private String merchId;
    /**
     * 终端号
     * **/
    private String termId;
    /**
     * 终端类型
     * **/
    private int termType;
    /**
     * 终端能力
     * **/
    private String capability;
    /**
     * 扩展终端能力
     * **/
    private String extCapability;
    /**
     * 交易货币代码
     * **/
    private String transCurrCode;
    /**
     * 交易货币指数
     * **/
    private int transCurrExp;
    /**
     * 参考货币代码
     * **/
    private String referCurrCode;
    /**
     * 参考货币指数
     * **/
    private int referCurrExp;
    /**
     * 终端国家代码
     * **/
    private String countryCode;
    /**
     * 扩展参数，默认为空
     * **/
    private Map<String, Object> extField;

    public String getCapability() {
        return capability;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getExtCapability() {
        return extCapability;
    }

    /**
     * Returns the stored map itself, so changes the caller makes to it show in this object. The
     * map is carried only by the Parcel and toString, not by packVariable.
     */
    public Map<String, Object> getExtField() {
        return extField;
    }

    public String getMerchCateCode() {
        return merchCateCode;
    }

    public String getMerchId() {
        return merchId;
    }

    public String getMerchName() {
        return merchName;
    }

    public String getReferCurrCode() {
        return referCurrCode;
    }

    public long getReferCurrCon() {
        return referCurrCon;
    }

    public int getReferCurrExp() {
        return referCurrExp;
    }

    public String getTermId() {
        return termId;
    }

    public int getTermType() {
        return termType;
    }

    public String getTransCurrCode() {
        return transCurrCode;
    }

    public int getTransCurrExp() {
        return transCurrExp;
    }
    /**
     * Builds the tag stream in a fixed order: ff0c, 9f4e, 9f15, 9f16, 9f1c, 9f35, 9f33, 9f40,
     * 5f2a, 5f36, 9f3c, 9f3d, 9f1a. Each tag is Integer.toHexString of the constant, which is
     * lowercase, so 0x9F40 becomes "9f40". The four numeric fields are always emitted, even when
     * zero. Each String field is left out entirely when it is null or empty, so an unset merchId
     * simply drops tag 9f16.
     */
    public byte[] packVariable(){
        // Numbers go through Long or Integer.toHexString with no zero padding, so termType 34
        // gives "22" but transCurrExp 2 gives "2", and a negative referCurrCon such as -1 gives
        // "ffffffffffffffff". merchName, merchCateCode, merchId and termId are passed as
        // getBytes() in the platform default charset. capability, extCapability, both currency
        // codes and countryCode are passed unchanged as Strings.
        return GPMethods.str2bytes(TlvUtils.packet(Integer.toHexString(0xff0c),Long.toHexString(referCurrCon))+
                ((merchName != null && merchName.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9f4e),merchName.getBytes()):"")+
                ((merchCateCode != null && merchCateCode.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9f15),merchCateCode.getBytes()):"")+
                ((merchId != null && merchId.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9f16),merchId.getBytes()):"")+
                ((termId != null && termId.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9f1c),termId.getBytes()):"")+
                TlvUtils.packet(Integer.toHexString(0x9f35),Integer.toHexString(termType))+
                ((capability != null && capability.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9f33),capability):"")+
                ((extCapability != null && extCapability.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9F40),extCapability):"")+
                ((transCurrCode != null && transCurrCode.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x5F2A),transCurrCode):"")+
                TlvUtils.packet(Integer.toHexString(0x5F36),Integer.toHexString(transCurrExp))+
                ((referCurrCode != null && referCurrCode.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9F3C),referCurrCode):"")+
                TlvUtils.packet(Integer.toHexString(0x9F3D),Integer.toHexString(referCurrExp))+
                ((countryCode != null && countryCode.length() > 0 )?TlvUtils.packet(Integer.toHexString(0x9F1A),countryCode):""));
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setExtCapability(String extCapability) {
        this.extCapability = extCapability;
    }

    public void setExtField(Map<String, Object> extField) {
        this.extField = extField;
    }

    public void setMerchCateCode(String merchCateCode) {
        this.merchCateCode = merchCateCode;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public void setReferCurrCode(String referCurrCode) {
        this.referCurrCode = referCurrCode;
    }

    public void setReferCurrCon(long referCurrCon) {
        this.referCurrCon = referCurrCon;
    }

    public void setReferCurrExp(int referCurrExp) {
        this.referCurrExp = referCurrExp;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTermType(int termType) {
        this.termType = termType;
    }

    public void setTransCurrCode(String transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public void setTransCurrExp(int transCurrExp) {
        this.transCurrExp = transCurrExp;
    }

    /**
     * Prints every field, including the merchant and terminal IDs, and shows extField through the
     * map's own toString.
     */
    @Override
    public String toString() {
        return "EMVTermConfig [referCurrCon=" + referCurrCon + ", merchName=" + merchName + ", merchCateCode="
                + merchCateCode + ", merchId=" + merchId + ", termId=" + termId + ", termType=" + termType
                + ", capability=" + capability + ", extCapability=" + extCapability + ", transCurrCode=" + transCurrCode
                + ", transCurrExp=" + transCurrExp + ", referCurrCode=" + referCurrCode + ", referCurrExp="
                + referCurrExp + ", countryCode=" + countryCode + ", extField=" + extField + "]";
    }

    /**
     * Returns 0, which declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back one for one. Adding,
     * removing or reordering a field means changing both methods together, or every later value is
     * read from the wrong position. Null Strings come back as null through writeString and
     * readString. extField goes through writeMap, so each key and value must be a type Parcel can
     * write, or writing throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(referCurrCon);
        dest.writeString(merchName);
        dest.writeString(merchCateCode);
        dest.writeString(merchId);
        dest.writeString(termId);
        dest.writeInt(termType);
        dest.writeString(capability);
        dest.writeString(extCapability);
        dest.writeString(transCurrCode);
        dest.writeInt(transCurrExp);
        dest.writeString(referCurrCode);
        dest.writeInt(referCurrExp);
        dest.writeString(countryCode);
        dest.writeMap(extField);

    }
    /**
     * Rebuilds an instance through the no-argument constructor and the setters, in exactly the
     * order the fields were written.
     */
    public static final Creator<EMVTermConfig> CREATOR = new Creator<EMVTermConfig>() {
        @Override
        public EMVTermConfig createFromParcel(Parcel source) {
            EMVTermConfig emvTermConfig = new EMVTermConfig();
            emvTermConfig.setReferCurrCon(source.readLong());
            emvTermConfig.setMerchName(source.readString());
            emvTermConfig.setMerchCateCode(source.readString());
            emvTermConfig.setMerchId(source.readString());
            emvTermConfig.setTermId(source.readString());
            emvTermConfig.setTermType(source.readInt());
            emvTermConfig.setCapability(source.readString());
            emvTermConfig.setExtCapability(source.readString());
            emvTermConfig.setTransCurrCode(source.readString());
            emvTermConfig.setTransCurrExp(source.readInt());
            emvTermConfig.setReferCurrCode(source.readString());
            emvTermConfig.setReferCurrExp(source.readInt());
            emvTermConfig.setCountryCode(source.readString());
            // readHashMap always yields a HashMap, so a different Map implementation set before
            // parceling comes back as a HashMap. A null map written by writeMap reads back as
            // null.
            emvTermConfig.setExtField(source.readHashMap(HashMap.class.getClassLoader()));
            return emvTermConfig;
        }

        @Override
        public EMVTermConfig[] newArray(int size) {
            return new EMVTermConfig[size];
        }
    };
}
