// Stand-in for com.telpo.nfc.SelectCardReturn of the Telpo terminal SDK: the answer of NfcUtil.selectCard().
package com.telpo.nfc;

public class SelectCardReturn {
    private final CardTypeEnum cardType;

    public SelectCardReturn(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }
}
