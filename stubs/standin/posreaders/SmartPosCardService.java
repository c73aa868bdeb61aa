// Stand-in for the card service of the "com.start.smartpos" terminal (action com.start.smartpos.AIDL_SERVICE) behind
// com.renletro.remote.ICardService: its IC/SIM slot holds the card a test inserts (standin.posreaders.Slots.contact).
package standin.posreaders;

import android.os.Binder;
import android.os.IBinder;

import com.renletro.remote.ICardService;

public class SmartPosCardService extends Binder implements ICardService {
    public SmartPosCardService() {
        attachInterface(this, ICardService.class.getName());
    }

    public byte[] exchange(byte[] apdu) {
        Card c = Slots.contact;
        return c == null ? null : c.transmit(apdu);
    }

    public boolean isReady() {
        return Slots.contact != null;
    }

    public boolean isOnline() {
        return Slots.contact != null;
    }

    public IBinder asBinder() {
        return this;
    }
}
