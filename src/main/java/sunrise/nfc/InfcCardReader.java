/*
 * Declares NFC identity-card reading: turning reader-mode callbacks on and off for an NfcAdapter,
 * checking a Tag, reading asynchronously or into an IdentityCardZ, and holding server address,
 * port, user id and local flag.
 */
package sunrise.nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.renletro.icardreader.model.IdentityCardZ;

public interface InfcCardReader {
    void DisableSystemNFCMessage();

    boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback);

    boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback, int flag);

    String getServerAddress();

    int getServerPort();

    boolean isNFC(Tag tag);

    void readIDCard();

    IdentityCardZ readCardSync();

    void setTheServer(String serverAddress, int serverPort, String userId, int isLocal);
}
