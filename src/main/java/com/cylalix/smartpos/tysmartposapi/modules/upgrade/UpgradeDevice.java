package com.cylalix.smartpos.tysmartposapi.modules.upgrade;

/** Firmware and OS upgrade, as UpgradeDeviceImpl implements it. */
public interface UpgradeDevice {
    boolean upgradeAndroidOS(String aFilePath);
    boolean upgradeFirmware(String aFirmwareFilePath, String aDeviceNumber, FirmwareUpgradeListener aListener);
}
