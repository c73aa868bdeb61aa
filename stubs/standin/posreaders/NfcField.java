// Stand-in for the phone's NFC controller with the card a test holds to it (Slots.contactless, e.g. IdCardChip or
// SimCard): a tag of that card connects while the card is there, and IsoDep / NfcB transceive reach the card.
// Tests list NfcField and NfcField.IsoDepLink in @Config(shadows = ...) (they replace Robolectric's tag shadows).
package standin.posreaders;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class NfcField {
    private boolean connected;

    /** the tag of the card in the field, of one technology (TagTechnology.NFC_B = 2, ISO_DEP = 3) */
    public static Tag tag(int technology) {
        Bundle extras = new Bundle();
        extras.putByteArray("appdata", new byte[4]);
        extras.putByteArray("protinfo", new byte[3]);
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{technology}, new Bundle[]{extras}, 0);
    }

    @Implementation
    protected void connect() throws IOException {
        if (Slots.contactless == null) throw new TagLostException("no card");
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected && Slots.contactless != null;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        Card c = Slots.contactless;
        if (!connected || c == null) throw new TagLostException("no card");
        return c.transmit(data);
    }

    @Implements(IsoDep.class)
    public static class IsoDepLink extends NfcField {
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return transceive(data, true);
        }
    }
}
