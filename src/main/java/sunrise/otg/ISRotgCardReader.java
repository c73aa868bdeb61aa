/*
 * Declares an OTG reader combining card power and APDU transmission with SIM ICCID reading and
 * IMSI writes, server settings, and asynchronous or synchronous identity-card reads.
 */
package sunrise.otg;

import com.renletro.icardreader.model.IdentityCardZ;

public interface ISRotgCardReader {
    boolean registerOTGCard();

    boolean cardPowerOn();

    void cardPowerOff();

    byte[] transmitCard(byte[] apdu);

    public int readSimICCID(byte[] result);

    boolean writeSimCard(String imsi, String smsNo);

    void setTheServer(String ServerAddress, int ServerPort, String UserID, int IsLocal);

    void readCard();

    IdentityCardZ readCardSync();
}
