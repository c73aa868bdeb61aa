package com.renletro.nfc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** connect / isConnected of a tag technology (NfcB inherits them) for a tag held to the phone. */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTagTechnology {
    private boolean connected;

    @Implementation
    protected void connect() {
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }
}
