package com.cylalix.smartpos.tysmartposapi.modules.upgrade.firmwareupdate;

import android.content.Context;

import com.cylalix.smartpos.tysmartposapi.ccid.port.PrivateCmd;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Steps of a firmware upgrade of the security chip. An upgrade file starts with a header: the terminal PN
 * in ASCII ended by 00, then the version (4 bytes); the image follows. Each step is a FirmwareUpdate
 * command (CLA FC, INS C0) with P1 the step (0 handshake, 1 clear, 2 download, 3 backup area) and P2 the
 * part (0 main, 1 child); the image goes in blocks of 1024 bytes, each answered 9000.
 */
public class AppCtl {
    private static final int BLOCK = 1024;
    private final FirmwareUpgradeListener mListener;
    private final Context mContext;
    private byte[] mMainFile;
    private byte[] mChildFile;

    public AppCtl(FirmwareUpgradeListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    public void saveFile(byte[] file) {
        mMainFile = file;
    }

    public void saveChildAppFile(byte[] file) {
        mChildFile = file;
    }

    private static int headerEnd(byte[] file) {
        for (int i = 0; i < file.length; i++) {
            if (file[i] == 0) return i;
        }
        return -1;
    }

    private static String fileVersion(byte[] file) {
        int end = file == null ? -1 : headerEnd(file);
        if (end < 0 || end + 5 > file.length) return null;
        return GPMethods.bytesToHexString(Arrays.copyOfRange(file, end + 1, end + 5));
    }

    private static byte[] image(byte[] file) {
        int end = headerEnd(file);
        return Arrays.copyOfRange(file, end + 5, file.length);
    }

    /** whether the PN in the main file is the terminal's */
    public boolean comparePN(DeviceApi deviceApi) {
        int end = mMainFile == null ? -1 : headerEnd(mMainFile);
        if (end <= 0) return false;
        String filePn = new String(mMainFile, 0, end, Charset.forName("US-ASCII"));
        return filePn.equals(deviceApi.getDevicePN());
    }

    /** true when the file is newer than the device version (hex); tells the listener when it is not */
    public Boolean compareVersion(String deviceVersion, boolean isMain) {
        String v = fileVersion(isMain ? mMainFile : mChildFile);
        if (v == null || deviceVersion == null) return false;
        if (v.compareToIgnoreCase(deviceVersion) > 0) return true;
        if (isMain) mListener.onMainAppNewest(); else mListener.onChildAppNewest();
        return false;
    }

    private boolean step(DeviceApi deviceApi, int step, byte part, byte[] data) {
        byte[] cmd = new byte[5 + data.length];
        cmd[0] = PrivateCmd.FirmwareUpdate.getCls();
        cmd[1] = PrivateCmd.FirmwareUpdate.getIns();
        cmd[2] = (byte) step;
        cmd[3] = part;
        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        byte[] r = deviceApi.transceive(cmd);
        return r != null && r.length >= 2 && (r[r.length - 2] & 0xFF) == 0x90 && r[r.length - 1] == 0;
    }

    public boolean Experimental(byte part, DeviceApi deviceApi) {
        return step(deviceApi, 0, part, new byte[0]);
    }

    public boolean clearAPP(byte part, DeviceApi deviceApi) {
        return step(deviceApi, 1, part, new byte[0]);
    }

    /** sends the image in blocks, reporting the progress in percent */
    public boolean deviceDownload(byte part, DeviceApi deviceApi) {
        byte[] image = image(part == 0 ? mMainFile : mChildFile);
        for (int off = 0; off < image.length; off += BLOCK) {
            byte[] block = Arrays.copyOfRange(image, off, Math.min(image.length, off + BLOCK));
            byte[] cmd = new byte[7 + block.length];
            cmd[0] = PrivateCmd.FirmwareUpdate.getCls();
            cmd[1] = PrivateCmd.FirmwareUpdate.getIns();
            cmd[2] = 2;
            cmd[3] = part;
            cmd[5] = (byte) (block.length >> 8);
            cmd[6] = (byte) block.length;
            System.arraycopy(block, 0, cmd, 7, block.length);
            byte[] r = deviceApi.transceive(cmd);
            if (r == null || r.length < 2 || (r[r.length - 2] & 0xFF) != 0x90) return false;
            mListener.onProgress(part, Math.min(100, (off + block.length) * 100 / image.length));
        }
        return true;
    }

    public boolean downloadBackupArea(byte part, DeviceApi deviceApi) {
        return step(deviceApi, 3, part, new byte[0]);
    }

    public boolean downloadChildBackupArea(DeviceApi deviceApi) {
        return step(deviceApi, 3, (byte) 1, new byte[0]);
    }

    /** whether the device now runs the file's version */
    public boolean updateAppSucc(String deviceVersion, boolean isMain) {
        String v = fileVersion(isMain ? mMainFile : mChildFile);
        return v != null && v.equalsIgnoreCase(deviceVersion);
    }
}
