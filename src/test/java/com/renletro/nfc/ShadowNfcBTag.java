package com.renletro.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import standin.idreader.IdCardChip;

/** An NFC type-B tag in the phone's field: NfcB.get gives a tag technology that talks to the chip stand-in. */
@Implements(NfcB.class)
public class ShadowNfcBTag extends ShadowTagTechnology {
    static IdCardChip chip;

    /** puts a card on the phone and returns its tag */
    public static Tag present(IdCardChip card) {
        chip = card;
        return Shadow.newInstanceOf(Tag.class);
    }

    @Implementation
    protected static NfcB get(Tag tag) {
        return chip == null ? null : Shadow.newInstanceOf(NfcB.class);
    }

    @Implementation
    protected byte[] transceive(byte[] data) {
        return chip.transceive(data);
    }

}
