// Stand-in for com.telpo.nfc.CardTypeEnum of the Telpo terminal SDK: the kind of contactless card found.
package com.telpo.nfc;

public enum CardTypeEnum {
    ID_CARD, CPU_CARD
}
