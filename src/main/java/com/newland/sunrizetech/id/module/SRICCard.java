/*
 * Implements the IC card module on top of the native calls. The slot's ordinal and the card type's
 * code select the reader and the card, and a native result of 0 means success. On success the
 * caller receives a copy cut to the length the native code reports. Null arguments and nonzero
 * results are logged; in those cases powerOn and transmit return null, while powerOff only logs.
 */
package com.newland.sunrizetech.id.module;

import android.util.Log;

import com.newland.sunrizetech.id.jni.SRJni;
import com.newland.sunrizetech.id.spi.SRICCardExtParams;
import com.newland.sunrizetech.id.spi.SRICCardModule;
import com.newland.sunrizetech.id.spi.SRICCardSlot;
import com.newland.sunrizetech.id.spi.SRICCardType;

public class SRICCard implements SRICCardModule {

    private static final String TAG = "SR-ID";

    public SRICCard() {

    }

    @Override
    public void powerOff(SRICCardSlot slot, SRICCardType type) {
        if (null == slot || null == type) {
            Log.e(TAG, "powerOff param error.");
            return;
        }
        // The slot is sent as its ordinal (IC1..SAM3 become 0..5), while the type is sent as its
        // explicit code.
        int result = SRJni.getInstance().ICPowerOff(slot.ordinal(), type.getCode());
        if (0 != result) {
            Log.e(TAG, "powerOff: result=" + result);
        }
    }

    @Override
    public byte[] powerOn(SRICCardSlot slot, SRICCardType type) {
        if (null == slot || null == type) {
            Log.e(TAG, "powerOn param error.");
            return null;
        }
        int mode = -1;
        // 激活模式
        SRICCardExtParams params = null;
        if (null != params) {
            mode = params.getMode();
        }
        // 电压
        int voltage = -1;
        if (null != params) {
            voltage = params.getVoltage();
        }
        // Buffer for the ATR; native code writes the byte count into resLen[0], and that count
        // sizes the array returned below.
        byte[] resBytes = new byte[512];
        int[] resLen = new int[1];
        int[] mRecvZoneLen = new int[1];
        int result = SRJni.getInstance().ICPowerOn(slot.ordinal(), type.getCode(), mode, voltage, resBytes, resLen, mRecvZoneLen);
        if (0 != result) {
            Log.e(TAG, "ICPowerOn: result=" + result);
            return null;
        } else {
            // The copy holds exactly the reported bytes; for example, a reported length of 19
            // gives a 19-byte array even though the buffer is 512 bytes.
            byte[] res = new byte[resLen[0]];
            System.arraycopy(resBytes, 0, res, 0, resLen[0]);
            return res;
        }
    }

    @Override
    public byte[] transmit(SRICCardSlot slot, SRICCardType type, byte[] apduCmd) {
        if (null == slot || null == type || null == apduCmd) {
            Log.e(TAG, "transmit param error.");
            return null;
        }
        // The response is copied out at exactly resLen[0] bytes, so a reply that holds only the
        // 2-byte status word gives a 2-byte array.
        byte[] resBytes = new byte[4096];
        int[] resLen = new int[1];
        int result = SRJni.getInstance().ICTransmit(slot.ordinal(), type.getCode(), apduCmd, resBytes, resLen);
        if (0 != result) {
            Log.e(TAG, "transmit: result=" + result);
            return null;
        }
        byte[] res = new byte[resLen[0]];
        System.arraycopy(resBytes, 0, res, 0, resLen[0]);
        return res;
    }

}
