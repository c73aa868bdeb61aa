/*
 * Form field names in the PDF template that PDFActivity.setData fills, one constant for each value
 * taken from PDFTemplateBean.
 */
package com.jalnovia.cordova.plugin.kgpdf;

public interface PdfConst {
    String BILL_NO = "BillNo";
    String YEAR = "Year";
    String MONTH = "Month";
    String DAY = "Day";

    String CLIENT_NAME = "ClientName";
    String ID_CARD = "IdCard";
    String TELL_PHONE = "TellPhone";
    String PHONE = "Phone";
    String ADDRESS = "address";
    String POST_CODE = "PostCode";
    String INTRODUCE = "Content0";
    String BUSINESS_AD = "OptName";
    String BUSINESS_PO = "businessPoint";
}
