package sunrise.wangpos;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import standin.posreaders.Card;
import standin.posreaders.Slots;

/** The phone's NFC link to the card on the reader (standin.posreaders.Slots.contactless). */
@Implements(IsoDep.class)
public class ShadowIsoDepCard extends ShadowBasicTagTechnology {
    private boolean connected;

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
    protected byte[] transceive(byte[] data) throws IOException {
        Card c = Slots.contactless;
        if (!connected || c == null) throw new TagLostException("no card");
        return c.transmit(data);
    }
}
