package com.cylalix.smartpos.tysmartposapi.modules.cardreader;

/** Events of CardReaderDevice.readCard: the card type once found, then the card read. */
public interface CardReaderListener {
    void onReadCard(CardInfo cardInfo);

    void onReadCardType(CardInfo cardInfo);
}
