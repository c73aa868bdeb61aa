// Stand-in for the SPEEDATA device-management service (com.spd.mdm): lists the modem IMEIs,
// read here from the system property ril.gsm.imei ("imei1,imei2").
package com.spd.mdm.manager;

import java.lang.reflect.Method;

public class MdmManager {
    private static MdmManager instance;

    public static synchronized MdmManager getInstance() {
        if (instance == null) instance = new MdmManager();
        return instance;
    }

    public String[] listImei() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String v = (String) get.invoke(null, "ril.gsm.imei");
            return v == null || v.isEmpty() ? null : v.split(",");
        } catch (Exception e) {
            return null;
        }
    }
}
