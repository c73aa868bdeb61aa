// Stand-in for the terminal's accessory service "com.pos.service.accessory" behind PosAccessoryManager:
// version strings (settable, as the terminal's firmware reports them), the SP clock (BCD yyMMddHHmmss
// without the century), the beeper, the four LEDs and the contactless RF registers.
package com.pos.service;

import com.pos.sdk.accessory.IPosAccessoryService;
import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalAccessoryService extends IPosAccessoryService.Stub {
    public final Map<Integer, String> versions = new HashMap<>();
    public final List<int[]> beeps = new ArrayList<>();
    /** LED index (16, 32, 64, 128) to state: 0 off, 1 on, 2 flashing. */
    public final Map<Integer, Integer> leds = new HashMap<>();
    private final Map<Integer, Integer> rfRegisters = new HashMap<>();
    private byte[] dateTime = {0x26, 0x01, 0x01, 0x00, 0x00, 0x00};

    @Override
    public String getVersion(int type) {
        return versions.get(type);
    }

    @Override
    public byte[] getDateTime() {
        return dateTime.clone();
    }

    @Override
    public int setDateTime(byte[] date) {
        if (date == null || date.length < 5) return -1;
        dateTime = date.clone();
        return 0;
    }

    @Override
    public int setBeep(boolean on, int frequency, int timeMs) {
        if (on) beeps.add(new int[]{frequency, timeMs});
        return 0;
    }

    private int setLedState(int index, int state) {
        int n = 0;
        for (int bit : new int[]{16, 32, 64, 128}) {
            if ((index & bit) != 0) {
                leds.put(bit, state);
                n++;
            }
        }
        return n > 0 ? 0 : -1;
    }

    @Override
    public int setLed(int index, boolean on) {
        return setLedState(index, on ? 1 : 0);
    }

    @Override
    public int setLedFlash(int index, int onMs, int offMs) {
        return setLedState(index, 2);
    }

    /** Answers a TLV list: 3D (type A) and 3E (type B), each holding register/value pairs. */
    @Override
    public int getRFRegister(byte[] request, PosByteArray response) {
        int a = rfRegisters.containsKey(0x3D) ? rfRegisters.get(0x3D) : 0xF8;
        int b = rfRegisters.containsKey(0x3E) ? rfRegisters.get(0x3E) : 0xF8;
        response.set(new byte[]{(byte) 0xE0, 0x08, 0x3D, 0x02, 0x27, (byte) a, 0x3E, 0x02, 0x27, (byte) b});
        return 0;
    }

    @Override
    public int setRFRegister(int tag, int register, int value) {
        if (register != 0x27) return -1;
        rfRegisters.put(tag, value);
        return 0;
    }
}
