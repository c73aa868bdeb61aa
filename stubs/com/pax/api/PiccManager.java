// Stand-in for com.pax.api.PiccManager of the PAX terminal API (contactless card manager); pax.util.RpcClient tests
// its type. The reader holds the card a test places on it (standin.posreaders.Slots.contactless).
package com.pax.api;

import standin.posreaders.Slots;

public class PiccManager {
    private static final PiccManager INSTANCE = new PiccManager();
    private boolean open;

    public static class PiccCardInfo {
        public byte CardType;
    }

    public static PiccManager getInstance() throws PiccException {
        return INSTANCE;
    }

    public void piccOpen() throws PiccException {
        open = true;
    }

    public void piccClose() throws PiccException {
        open = false;
    }

    /** mode 'B' finds type B cards (ID cards); null while none is on the reader */
    public PiccCardInfo piccDetect(byte mode) throws PiccException {
        if (!open) throw new PiccException(3);
        if (Slots.contactless == null) return null;
        PiccCardInfo info = new PiccCardInfo();
        info.CardType = mode;
        return info;
    }
}
