// Stand-in for the native library libnptsr behind com.newland.sunrizetech.id.jni.SRJni (Newland POS card slots).
// Under Robolectric, this shadow (listed in robolectric.properties)
// routes SRJni's native methods here. Slot IC1 (0) holds standin.posreaders.Slots.contact; a slot must be powered
// on before APDUs reach its card; the POS serial number is set by the test.
package jni;

import com.newland.sunrizetech.id.jni.SRJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.posreaders.Card;
import standin.posreaders.Slots;

@Implements(SRJni.class)
public class LibNptsrJni {
    public static volatile String posUsn = "N7NL00000001";
    private static volatile Card powered;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int ICPowerOn(int slot, int cardType, int mode, int voltage, byte[] atr, int[] len, int[] zoneLen) {
        Card c = slot == 0 ? Slots.contact : null;
        if (c == null) return -3;
        powered = c;
        byte[] a = c.atr();
        System.arraycopy(a, 0, atr, 0, a.length);
        len[0] = a.length;
        return 0;
    }

    @Implementation
    protected int ICPowerOff(int slot, int cardType) {
        powered = null;
        return 0;
    }

    @Implementation
    protected int ICTransmit(int slot, int cardType, byte[] snd, byte[] out, int[] len) {
        Card c = powered;
        if (slot != 0 || c == null) return -3;
        byte[] r = c.transmit(snd);
        System.arraycopy(r, 0, out, 0, r.length);
        len[0] = r.length;
        return 0;
    }

    @Implementation
    protected int NDK_SysGetPosInfo_m(int emFlag, int[] punLen, byte[] psBuf) {
        if (emFlag != 3) return -6;
        byte[] b = posUsn.getBytes();
        System.arraycopy(b, 0, psBuf, 0, b.length);
        punLen[0] = b.length;
        return 0;
    }
}
