package com.renletro.icardreader.tools;

/**
 * Slot a card is read through: contact, SIM, or one of two contactless kinds.
 */
public enum ICCardType {
    /// <summary>
    /// 接触式卡
    /// </summary>
    ICC_SLOT,
    /// <summary>
    /// SIM 卡 
    /// </summary>
    SIM_SLOT,
    /// <summary>
    /// 非接触 PrimeNFC
    /// </summary>
    NFC_SLOT,
    /// <summary>
    /// 非接触 IDNFC
    /// </summary>
    NFC_ID_SLOT,
}
