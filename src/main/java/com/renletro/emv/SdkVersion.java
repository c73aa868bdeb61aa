package com.renletro.emv;

import com.pos.sdk.accessory.PosAccessoryManager;

/**
 * Refuses key storage on terminals whose POS service is older than the SDK needs.
 */
public class SdkVersion {
    /** required is "x.y.z_date"; the terminal's SDK version (accessory version 5) must be at least x.y.z. */
    public static void check(String required) throws Exception {
        String have = PosAccessoryManager.getDefault().getVersion(5);
        if (have == null || compare(have, required) < 0) {
            throw new Exception("POS service version " + have + " is older than " + required);
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("_")[0].split("\\."), y = b.split("_")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
