package com.jalnovia.cordova.plugin.kgpdf;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 签名模板的填充数据
 */
public class PDFTemplateBean implements Serializable {
    private String billNo = "";
    private String custName = "";
    private String custCode = "";
    private String contactPhone = "";
    private String mobilePhone = "";
    private String zipCode = "";
    private String address = "";
    private String content = "";
    private String businessAd = "";
    private String businessPo = "";
    private final Calendar date = Calendar.getInstance();

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBusinessAd() {
        return businessAd;
    }

    public void setBusinessAd(String businessAd) {
        this.businessAd = businessAd;
    }

    public String getBusinessPo() {
        return businessPo;
    }

    public void setBusinessPo(String businessPo) {
        this.businessPo = businessPo;
    }

    public String getYear() {
        return String.valueOf(date.get(Calendar.YEAR));
    }

    public String getMonth() {
        return String.valueOf(date.get(Calendar.MONTH) + 1);
    }

    public String getDay() {
        return String.valueOf(date.get(Calendar.DAY_OF_MONTH));
    }
}
