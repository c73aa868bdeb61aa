// Stand-in for the native library libmiscjni behind com.cydaza.misc.MiscDevice (GPIO pins of a misc device).
// Under Robolectric, the shadow (listed in robolectric.properties) routes MiscDevice's native methods here.
// Each pin of each device/io keeps the state last set; a pin never set reads low.
package jni;

import com.cydaza.misc.MiscDevice;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MiscDevice.class)
public class LibMiscJni {
    private static final Map<String, Integer> pins = new HashMap<>();

    @Implementation
    protected static synchronized int nativeGetPinState(String miscDev, int io, int pinId) {
        Integer state = pins.get(miscDev + ":" + io + ":" + pinId);
        return state == null ? 0 : state;
    }

    @Implementation
    protected static synchronized int nativeSetPinState(String miscDev, int io, int pinId, int state) {
        pins.put(miscDev + ":" + io + ":" + pinId, state);
        return 0;
    }
}
