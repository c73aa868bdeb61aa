package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.content.Context;
import android.os.RecoverySystem;

import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.firmwareupdate.TYUpdate;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.io.File;

/** Upgrades of the security chip firmware (TYUpdate, in the background) and of Android (recovery package). */
public class UpgradeHelper {
    private static UpgradeHelper sInstance;
    private final Context mContext;
    private final DeviceApi mDeviceApi;

    private UpgradeHelper(Context context, DeviceApi deviceApi) {
        mContext = context;
        mDeviceApi = deviceApi;
    }

    public static synchronized UpgradeHelper getInstance(Context context, DeviceApi deviceApi) {
        if (sInstance == null) {
            sInstance = new UpgradeHelper(context, deviceApi);
        }
        return sInstance;
    }

    /** starts the upgrade with the main and the child application files; the listener gets the outcome */
    public boolean upgradeFirmware(String mainAppFile, String childAppFile, FirmwareUpgradeListener listener) {
        new TYUpdate(listener, mContext, mDeviceApi).init(mainAppFile, childAppFile);
        return true;
    }

    public boolean upgradeAndroidOS(String filePath) {
        try {
            RecoverySystem.installPackage(mContext, new File(filePath));
            return true;
        } catch (Exception e) {
            TYLog.e("UpgradeHelper", "upgradeAndroidOS: " + e);
            return false;
        }
    }
}
