package com.cylalix.smartpos.tysmartposapi.base;

import android.content.Context;
import android.os.Build;

import com.cylalix.smartpos.support.posservice.PosServiceSupport;
import com.cylalix.smartpos.tysmartposapi.impl.BeeperDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.CardReaderDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.EMVDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.LedDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.PinPadDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.PosTerminalImpl;
import com.cylalix.smartpos.tysmartposapi.impl.PrinterDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.ScannerDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.impl.UpgradeDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.modules.beeper.BeeperDevice;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderDevice;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVDevice;
import com.cylalix.smartpos.tysmartposapi.modules.led.LedDevice;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.modules.pos.PosTerminal;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterDevice;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScannerDevice;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.UpgradeDevice;

/**
 * Shared base of the SDK: the first BasePos(context) links to the POS service and builds the DeviceApi
 * (private APDUs to the security chip) and the TerminalApi (service calls); the device classes extend it
 * through the no-argument constructor and share them.
 */
public class BasePos {
    private static Context sContext;
    private static PosServiceSupport sPosServiceSupport;
    private static DeviceApi sDeviceApi;
    private static TerminalApi sTerminalApi;

    public BasePos() {
    }

    public BasePos(Context context) {
        synchronized (BasePos.class) {
            if (sPosServiceSupport == null) {
                sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                sPosServiceSupport = new PosServiceSupport(sContext);
                sDeviceApi = new DeviceApi(sPosServiceSupport);
                sTerminalApi = new TerminalApi(sPosServiceSupport);
                sTerminalApi.setPosServiceListener(sDeviceApi);
                // the default sub-application of the security chip, and its command configuration
                if (sDeviceApi.startSubApplication(DeviceApi.DEFAULT_SUBAPP_ID).getStatusCode() == 0x9000) {
                    sDeviceApi.getCommonSubAppConfigParam();
                }
            }
        }
    }

    public Context getContext() {
        return sContext;
    }

    /** the terminal model (e.g. "P20L"), from the POS service, else from the build */
    public String getModel() {
        String model = sPosServiceSupport != null ? sPosServiceSupport.getModel() : null;
        if (model == null) {
            model = Build.MODEL;
        }
        return model == null ? "" : model;
    }

    public DeviceApi getDeviceApi() {
        return sDeviceApi;
    }

    public TerminalApi getTerminalApi() {
        return sTerminalApi;
    }

    public PosTerminal getPosTerminal() {
        return PosTerminalImpl.getInstance();
    }

    public CardReaderDevice getCardReaderDevice() {
        return CardReaderDeviceImpl.getInstance();
    }

    public EMVDevice getEMVDevice() {
        return EMVDeviceImpl.getInstance();
    }

    public LedDevice getLedDevice() {
        return LedDeviceImpl.getInstance();
    }

    public PinPadDevice getPinPadDevice() {
        return PinPadDeviceImpl.getInstance();
    }

    public PrinterDevice getPrinterDevice() {
        return PrinterDeviceImpl.getInstance();
    }

    public BeeperDevice getBeeperDevice() {
        return BeeperDeviceImpl.getInstance();
    }

    public ScannerDevice getScannerDevice() {
        return ScannerDeviceImpl.getInstance();
    }

    public UpgradeDevice getUpgradeDevice() {
        return UpgradeDeviceImpl.getInstance();
    }
}
