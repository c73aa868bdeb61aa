/*
 * Holds seven version strings for a terminal as a mutable bean. Each setter stores its argument as
 * given, with no checks or trimming. A field never set reads back as null, and string
 * concatenation in toString prints it as "null".
 */
package com.cylalix.smartpos.tysmartposapi.modules.pos.inner;

/**
 * 系统版本信息
 */

public class DeviceVersion {
    /**
     * android系统版本
     */
    private String androidVersion;
    /**
     * 终端定制版本
     */
    private String customVersion;
    /**
     * POS接口版本（SDK版本）
     */
    private String posServiceVersion;

    /**
     * OS版本，不同的POS机型，数据格式可能不同
     */
    private String BootVerion;

    /**
     * 子版本信息
     */
    private String SubVersion;

    /**
     * 参数版本信息
     */
    private String paramsInfo;

    /**
     * 插件版本
     */
    private String SoftVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getBootVerion() {
        return BootVerion;
    }

    public String getCustomVersion() {
        return customVersion;
    }

    public String getParamsInfo() {
        return paramsInfo;
    }

    public String getPosServiceVersion() {
        return posServiceVersion;
    }

    public String getSoftVersion() {
        return SoftVersion;
    }

    public String getSubVersion() {
        return SubVersion;
    }

    public void setAndroidVersion(String p_AndroidVersion) {
        androidVersion = p_AndroidVersion;
    }

    /**
     * Stores the value in the field spelled BootVerion; getBootVerion reads the same field.
     */
    public void setBootVerion(String p_BootVerion) {
        BootVerion = p_BootVerion;
    }

    public void setCustomVersion(String p_CustomVersion) {
        customVersion = p_CustomVersion;
    }

    public void setParamsInfo(String p_ParamsInfo) {
        paramsInfo = p_ParamsInfo;
    }

    public void setPosServiceVersion(String p_PosServiceVersion) {
        posServiceVersion = p_PosServiceVersion;
    }

    /**
     * Assigns the SoftVersion field, whose name differs from the parameter only in case.
     */
    public void setSoftVersion(String softVersion) {
        SoftVersion = softVersion;
    }

    public void setSubVersion(String subVersion) {
        SubVersion = subVersion;
    }

    /**
     * Fields are printed in a different order from their declaration: BootVerion, SoftVersion and
     * SubVersion come before paramsInfo.
     */
    @Override
    public String toString() {
        return "DeviceVersion{" +
                "androidVersion='" + androidVersion + '\'' +
                ", customVersion='" + customVersion + '\'' +
                ", posServiceVersion='" + posServiceVersion + '\'' +
                ", BootVerion='" + BootVerion + '\'' +
                ", SoftVersion='" + SoftVersion + '\'' +
                ", SubVersion='" + SubVersion + '\'' +
                ", paramsInfo='" + paramsInfo + '\'' +
                '}';
    }
}
