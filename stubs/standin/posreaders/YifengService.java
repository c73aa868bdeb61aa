// Stand-in for the Yifeng terminal service (com.yifengcom.yfpos, action "com.yifeng.aidl") behind IService: its
// contactless reader holds the card a test places on it (standin.posreaders.Slots.contactless).
package standin.posreaders;

import com.yifengcom.yfpos.service.IService;

public class YifengService extends IService.Stub {
    private volatile boolean open;

    public byte[] rfidOpenEx(int timeout) {
        long end = System.currentTimeMillis() + timeout * 1000L;
        open = true;
        while (Slots.contactless == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return new byte[]{0, (byte) (Slots.contactless == null ? 0 : 1)};
    }

    public byte[] rfidApduEx(byte[] apdu, int mode) {
        Card c = Slots.contactless;
        if (!open || c == null) return null;
        byte[] r = c.transmit(apdu);
        byte[] out = new byte[r.length + 2];
        out[0] = (byte) r.length;
        out[1] = (byte) (r.length >> 8);
        System.arraycopy(r, 0, out, 2, r.length);
        return out;
    }

    public void rfidCloseEx() {
        open = false;
    }
}
