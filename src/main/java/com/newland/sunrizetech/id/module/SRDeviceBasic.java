/*
 * Reads the device serial number through the native hardware-info query. It returns the serial as
 * a trimmed string, or an empty string when the query reports a nonzero result.
 */
package com.newland.sunrizetech.id.module;

import android.util.Log;

import com.newland.sunrizetech.id.jni.SRJni;
import com.newland.sunrizetech.id.jni.SR_EM_SYS_HWINFO;
import com.newland.sunrizetech.id.spi.SRDeviceBasicModule;

public class SRDeviceBasic implements SRDeviceBasicModule {

    private static final String TAG = "SR-ID";

    @Override
    public String getSn() {
        String sn = "";
        int[] lens = new int[1];
        byte[] snBytes = new byte[128];
        int result = SRJni.getInstance().NDK_SysGetPosInfo(SR_EM_SYS_HWINFO.SYS_HWINFO_GET_POS_USN, lens, snBytes);
        if (result == 0) {
            // All 128 bytes are decoded with the default charset; trim removes leading and
            // trailing characters at or below U+0020, which includes NUL padding.
            sn = new String(snBytes).trim();
        } else {
            Log.e(TAG, "getSn result " + result);
        }
        return sn;
    }

}
