package com.cylalix.smartpos.support.posservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.cylalix.smartpos.service.CcidListener;
import com.cylalix.smartpos.service.IPosService;
import com.cylalix.smartpos.service.PosServiceListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.ByteArray;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.APN;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the terminal's POS system service (IPosService, registered with the service manager under
 * SERVICE_NAME): the security chip's APDUs, EMV parameter files, system files, properties and device
 * switches. Card and chip events the service pushes reach the DeviceApi's TYPosServiceListenerV30.
 * Any failure of the service reads as null / false.
 */
public class PosServiceSupport {
    private static final String TAG = "PosServiceSupport";
    public static final String SERVICE_NAME = "posservice";
    /** package of the POS service app, whose version getVersionName reports */
    public static final String SERVICE_PACKAGE = "com.cylalix.smartpos.service";

    private final Context mContext;
    private IPosService mService;
    private TYPosServiceListenerV30 mListenerV30;
    private final PosServiceListener mEventListener = new PosServiceListener.Stub() {
        @Override
        public void onPosEvent(int type, byte[] data) throws RemoteException {
            if (mListenerV30 != null) {
                mListenerV30.onPosEvent(type, data);
            }
        }
    };

    public PosServiceSupport(Context context) {
        mContext = context;
    }

    private synchronized IPosService service() {
        if (mService == null || mService.asBinder() != null && !mService.asBinder().isBinderAlive()) {
            mService = null;
            IBinder binder = ServiceManager.getService(SERVICE_NAME);
            if (binder == null) {
                TYLog.e(TAG, "pos service not found: " + SERVICE_NAME);
                return null;
            }
            mService = IPosService.Stub.asInterface(binder);
        }
        return mService;
    }

    private static List<byte[]> list(ByteArray byteArray) {
        return byteArray == null || byteArray.getByteArray() == null ? new ArrayList<byte[]>() : byteArray.getByteArray();
    }

    public byte[] transceive(byte[] cmd) {
        try {
            IPosService s = service();
            return s == null ? null : s.transceive(cmd);
        } catch (RemoteException e) {
            TYLog.e(TAG, "transceive: " + e);
            return null;
        }
    }

    public void cancel() {
        try {
            IPosService s = service();
            if (s != null) s.cancel();
        } catch (RemoteException e) {
            TYLog.e(TAG, "cancel: " + e);
        }
    }

    public String getModel() {
        try {
            IPosService s = service();
            return s == null ? null : s.getModel();
        } catch (RemoteException e) {
            return null;
        }
    }

    public void addAid(String aid) {
        try {
            IPosService s = service();
            if (s != null) s.setAIDParam(GPMethods.str2bytes(aid));
        } catch (RemoteException e) {
            TYLog.e(TAG, "addAid: " + e);
        }
    }

    public void addIcAid(String aid) {
        try {
            IPosService s = service();
            if (s != null) s.setICAIDParam(GPMethods.str2bytes(aid));
        } catch (RemoteException e) {
            TYLog.e(TAG, "addIcAid: " + e);
        }
    }

    public void addRfAid(String aid) {
        try {
            IPosService s = service();
            if (s != null) s.setRFAIDParam(GPMethods.str2bytes(aid));
        } catch (RemoteException e) {
            TYLog.e(TAG, "addRfAid: " + e);
        }
    }

    public void addCapk(String capk) {
        try {
            IPosService s = service();
            if (s != null) s.setCAPKParam(GPMethods.str2bytes(capk));
        } catch (RemoteException e) {
            TYLog.e(TAG, "addCapk: " + e);
        }
    }

    public List<byte[]> getAids() {
        try {
            IPosService s = service();
            return s == null ? new ArrayList<byte[]>() : list(s.getAIDParam());
        } catch (RemoteException e) {
            return new ArrayList<byte[]>();
        }
    }

    public List<byte[]> getIcAids() {
        try {
            IPosService s = service();
            return s == null ? new ArrayList<byte[]>() : list(s.getICAIDParam());
        } catch (RemoteException e) {
            return new ArrayList<byte[]>();
        }
    }

    public List<byte[]> getRfAids() {
        try {
            IPosService s = service();
            return s == null ? new ArrayList<byte[]>() : list(s.getRFAIDParam());
        } catch (RemoteException e) {
            return new ArrayList<byte[]>();
        }
    }

    public List<byte[]> getCapks() {
        try {
            IPosService s = service();
            return s == null ? new ArrayList<byte[]>() : list(s.getCAPKParam());
        } catch (RemoteException e) {
            return new ArrayList<byte[]>();
        }
    }

    public void clearAIDParam() {
        try {
            IPosService s = service();
            if (s != null) s.clearAIDParam();
        } catch (RemoteException e) {
            TYLog.e(TAG, "clearAIDParam: " + e);
        }
    }

    public void clearIcAIDParam() {
        try {
            IPosService s = service();
            if (s != null) s.clearICAIDParam();
        } catch (RemoteException e) {
            TYLog.e(TAG, "clearIcAIDParam: " + e);
        }
    }

    public void clearRfAIDParam() {
        try {
            IPosService s = service();
            if (s != null) s.clearRFAIDParam();
        } catch (RemoteException e) {
            TYLog.e(TAG, "clearRfAIDParam: " + e);
        }
    }

    public void clearCAPKParam() {
        try {
            IPosService s = service();
            if (s != null) s.clearCAPKParam();
        } catch (RemoteException e) {
            TYLog.e(TAG, "clearCAPKParam: " + e);
        }
    }

    public String installApp(String apkFilePath) {
        try {
            IPosService s = service();
            return s == null ? null : s.appInstall(apkFilePath);
        } catch (RemoteException e) {
            return null;
        }
    }

    public String appUninstall(String packageName) {
        try {
            IPosService s = service();
            return s == null ? null : s.appUninstall(packageName);
        } catch (RemoteException e) {
            return null;
        }
    }

    /** version name of the POS service app, "" when it is not installed */
    public String getVersionName() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** writes content to the file at path (appended to what is there when append is set) */
    public boolean saveSystemFile(String path, String content, boolean append) {
        try {
            IPosService s = service();
            if (s == null) return false;
            if (append && isFileExist(path)) {
                String old = s.loadSystemFile(path);
                content = (old == null ? "" : old) + content;
            }
            return s.saveSystemFile(path, content);
        } catch (RemoteException e) {
            return false;
        }
    }

    public String loadSystemFile(String path) {
        try {
            IPosService s = service();
            return s == null ? null : s.loadSystemFile(path);
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean deleteSystemFile(String path) {
        try {
            IPosService s = service();
            return s != null && s.deleteSystemFile(path);
        } catch (RemoteException e) {
            return false;
        }
    }

    public String[] querySystemFiles(String dir) {
        try {
            IPosService s = service();
            String[] names = s == null ? null : s.querySystemFiles(dir);
            return names == null ? new String[0] : names;
        } catch (RemoteException e) {
            return new String[0];
        }
    }

    /** whether the service lists the file in its directory */
    public boolean isFileExist(String path) {
        File f = new File(path);
        String dir = f.getParent() == null ? "/" : f.getParent();
        return Arrays.asList(querySystemFiles(dir)).contains(f.getName());
    }

    public String getProperties(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public boolean setProperties(String key, String value) {
        try {
            IPosService s = service();
            return s != null && s.setProperties(key, value);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean setAPN(Context context, String name, String apn, String userName, String password) {
        APN apnHelper = new APN(context);
        int id = apnHelper.addAPN(name, apn, userName, password);
        if (id < 0) {
            return false;
        }
        apnHelper.setAPN(id);
        return true;
    }

    public void setLed(int light, boolean isOn) {
        try {
            IPosService s = service();
            if (s != null) s.setLed(light, isOn);
        } catch (RemoteException e) {
            TYLog.e(TAG, "setLed: " + e);
        }
    }

    public void reboot() {
        try {
            IPosService s = service();
            if (s != null) s.reboot();
        } catch (RemoteException e) {
            TYLog.e(TAG, "reboot: " + e);
        }
    }

    /** restarts into recovery */
    public void recovery() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        pm.reboot("recovery");
    }

    public boolean switchGPS(boolean enable) {
        try {
            IPosService s = service();
            return s != null && s.switchGPS(enable);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean switchAppEnable(String packageName, boolean enable) {
        try {
            IPosService s = service();
            return s != null && s.switchAppEnable(packageName, enable);
        } catch (RemoteException e) {
            return false;
        }
    }

    /** StatusBarManager.disable with the flags given (or-ed); an empty array enables all again */
    public void disableStatusBar(int[] whichs) {
        int flags = 0;
        if (whichs != null) {
            for (int w : whichs) {
                flags |= w;
            }
        }
        try {
            Object sbm = mContext.getSystemService("statusbar");
            Method disable = sbm.getClass().getMethod("disable", int.class);
            disable.invoke(sbm, flags);
        } catch (Exception e) {
            TYLog.e(TAG, "disableStatusBar: " + e);
        }
    }

    public boolean setSystemClock(String date) {
        try {
            IPosService s = service();
            return s != null && s.setSystemClock(date);
        } catch (RemoteException e) {
            return false;
        }
    }

    /** wraps the DeviceApi into the listener of the service's events and registers it for the chip start */
    public void setPosServiceListener(DeviceApi deviceApi) {
        mListenerV30 = new TYPosServiceListenerV30(deviceApi);
        try {
            IPosService s = service();
            if (s != null) s.setSecurityChipListener(mEventListener);
        } catch (RemoteException e) {
            TYLog.e(TAG, "setSecurityChipListener: " + e);
        }
    }

    public void setCardSearchedListener(TYCardSearchedListener listener) {
        if (mListenerV30 != null) {
            mListenerV30.setCardSearchedListener(listener);
        }
        try {
            IPosService s = service();
            if (s != null) {
                s.setMscCardListener(mEventListener);
                s.setICCardListener(mEventListener);
                s.setNFCCardListener(mEventListener);
            }
        } catch (RemoteException e) {
            TYLog.e(TAG, "setCardSearchedListener: " + e);
        }
    }

    public void setSecurityChipStartedListener(TYSecurityChipStartedListener listener) {
        if (mListenerV30 != null) {
            mListenerV30.setSecurityChipStartedListener(listener);
        }
        try {
            IPosService s = service();
            if (s != null) s.setSecurityChipListener(mEventListener);
        } catch (RemoteException e) {
            TYLog.e(TAG, "setSecurityChipListener: " + e);
        }
    }

    public void setCcidListener(final TYCcidListener listener) {
        try {
            IPosService s = service();
            if (s != null) {
                s.setCcidListener(listener == null ? null : new CcidListener.Stub() {
                    @Override
                    public byte[] onCcidReceived(byte first, byte second, byte[] payload) {
                        return listener.onCcidReceived(first, second, payload);
                    }
                });
            }
        } catch (RemoteException e) {
            TYLog.e(TAG, "setCcidListener: " + e);
        }
    }
}
