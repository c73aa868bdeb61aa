package com.cylalix.smartpos.tysmartposapi.modules.cardreader;

import com.cylalix.smartpos.tysmartposapi.OperationResult;

/** Card reader (magnetic, IC, RF, PSAM, Mifare), as CardReaderDeviceImpl implements it. */
public interface CardReaderDevice {
    int active();
    boolean cancelReadCard();
    int closePSAMCard(int slot);
    int decreaseValue(int sectorIndex, int blockOfSector, int value);
    CardInfo getMagCardData(Object... args);
    int halt();
    int increaseValue(int sectorIndex, int blockOfSector, int value);
    int isCardExists();
    int isRfCardExists();
    int openPSAMCard(int slot);
    int powerOff();
    OperationResult powerOn();
    OperationResult readBlock(int sectorIdx, int blockOfSector);
    CardInfo readCard(String amt, String tradeTime, byte tradeType, byte timeout, CardReaderListener listener, Object... args);
    OperationResult readMifareUltralightCard(int iPage);
    OperationResult readValue(int sectorIdx, int blockOfSector);
    void setReadCardConfig(boolean allowMsr, boolean allowIc, boolean allowRf);
    int startSearchCard(boolean allowMsr, boolean allowIc, boolean allowRf, int timeout);
    int stopSearchCard();
    OperationResult transmitIC(byte[] bApduCmd);
    OperationResult transmitPSAM(int slot, byte[] bApduCmd);
    OperationResult transmitRF(byte[] bApduCmd);
    int verifyKeyA(int iSectorIdx, byte[] bPasswd);
    int verifyKeyB(int iSectorIdx, byte[] bPasswd);
    int writeBlock(int sectorIdx, int blockIdx, byte[] buffer);
    int writeMifareUltralightCard(int iPage, byte[] bData);
    int writeValue(int sectorIdx, int blockIdx, byte[] money);
}
