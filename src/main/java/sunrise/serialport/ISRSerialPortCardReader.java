/*
 * Declares the operations a serial-port card reader offers: registering the port, powering and
 * exchanging data with a card, reading ID cards, and reading or writing SIM data.
 */
package sunrise.serialport;

import com.renletro.icardreader.model.IdentityCardZ;

public interface ISRSerialPortCardReader {
    void cardPowerOff();
    boolean cardPowerOn();
    void readCard();
    IdentityCardZ readCardSync();
    int readSimICCID(byte[] iccid);
    boolean registerReader(String devicePath, int baudRate);
    void setTheServer(String address, int port, String address1, int port1);
    byte[] transmitCard(byte[] bytes);
    boolean writeSimCard(String simNumber, String number);
}
