package com.renletro.nfc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.idreader.IdReaderLibrary;

/** Wires com.renletro.nfc.Reader's native calls (libidReader) to the library stand-in. */
@Implements(Reader.class)
public class ShadowIdReaderLib {
    static final IdReaderLibrary LIB = new IdReaderLibrary();

    @Implementation
    protected byte[] openId(Object reader) {
        return LIB.openId(reader);
    }

    @Implementation
    protected byte[] authId(Object reader, byte[] key) {
        return LIB.authId(reader, key);
    }

    @Implementation
    protected byte[] readInfo(Object reader, byte[] openKey) {
        return LIB.readInfo(reader, openKey);
    }

    @Implementation
    protected int getFailCode() {
        return LIB.getFailCode();
    }
}
