/*
 * Lazily created singleton that forwards Android OS and firmware upgrade requests to a shared
 * UpgradeHelper and returns its results unchanged.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.UpgradeHelper;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.UpgradeDevice;

public class UpgradeDeviceImpl extends BasePos implements UpgradeDevice {

    private static UpgradeDeviceImpl mUpgradeDevice;

    /**
     * Runs after the BasePos constructor, so getContext and getDeviceApi are called while this
     * singleton is still being built.
     */
    private final UpgradeHelper mUpgradeHelper = UpgradeHelper.getInstance(getContext(), getDeviceApi());

    private UpgradeDeviceImpl() {
    }

    /**
     * The second null test inside the lock keeps two racing first callers from both building an
     * instance.
     */
    public static UpgradeDeviceImpl getInstance() {
        if (mUpgradeDevice == null) {
            synchronized (UpgradeDeviceImpl.class) {
                if (mUpgradeDevice == null) {
                    mUpgradeDevice = new UpgradeDeviceImpl();
                }
            }
        }
        return mUpgradeDevice;
    }

    @Override
    public boolean upgradeAndroidOS(String aFilePath) {
        return mUpgradeHelper.upgradeAndroidOS(aFilePath);
    }

    @Override
    public boolean upgradeFirmware(String aFirmwareFilePath, String aDeviceNumber, FirmwareUpgradeListener aListener) {
        return mUpgradeHelper.upgradeFirmware(aFirmwareFilePath, aDeviceNumber, aListener);
    }
}
