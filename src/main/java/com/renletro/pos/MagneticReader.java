package com.renletro.pos;

import com.pos.sdk.emvcore.PosEmvCoreManager;

/**
 * 磁条卡读卡器：读取刷卡的二磁道数据
 */
public class MagneticReader {

    /**
     * @return 二磁道数据，无刷卡时为 null
     */
    public String readTrack() {
        byte[] track = PosEmvCoreManager.getDefault().EmvReadMagData(2);
        return track == null ? null : new String(track);
    }
}
