/*
 * Receives event callbacks from the POS service binder, records the event type and card status in
 * shared static fields, and forwards each event to whichever listener is registered. Event 11
 * first tries to start the sub-application through DeviceApi, then sets the update flag, then
 * notifies the chip listener. Events 2, 5 and 3 go to the card listener, and events 5 and 3 also
 * mark the RF or IC flag on EmvTerminalImpl. Listeners are optional: with none set, events only
 * update the static state.
 */
package com.cylalix.smartpos.support.posservice;

import com.cylalix.smartpos.emv.function.EmvTerminalImpl;
import com.cylalix.smartpos.service.v30.PosServiceListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.ccid.model.PosEvent;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.firmwareupdate.TYUpdate;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class TYPosServiceListenerV30 extends PosServiceListener.Stub {
    private final String TAG = TYPosServiceListenerV30.class.getSimpleName();

    private final DeviceApi mDeviceApi;
    /**
     * Both listeners stay null until their setters run, and each is checked before use.
     */
    private TYCardSearchedListener mCardSearchedListener;
    private TYSecurityChipStartedListener mSecurityChipStartedListener;

    public TYPosServiceListenerV30(DeviceApi deviceApi) {
        this.mDeviceApi = deviceApi;
    }

    /**
     * Sends a start command for the sub-application ID held in the static
     * DeviceApi.CURRENT_SUBAPP_ID and treats status word 0x9000 as success. Only then does it
     * request the common configuration parameters; any other status is just logged.
     */
    private void startSubApp() {
        if (mDeviceApi != null && DeviceApi.CURRENT_SUBAPP_ID != null) {
            TYLog.d(TAG, "try to start sub app:" + DeviceApi.CURRENT_SUBAPP_ID);
            CommandResponseData crd = mDeviceApi.startSubApplication(DeviceApi.CURRENT_SUBAPP_ID);
            TYLog.i(TAG, crd.toString());
            TYLog.i(TAG, crd.getStatusCode()+"");

            if(crd.getStatusCode() == 0x9000) {
                TYLog.d(TAG, "sub app started success");
                mDeviceApi.getCommonSubAppConfigParam();
            } else {
                TYLog.e(TAG, "sub app started fail");
            }
        } else {
            TYLog.e(TAG, "mDeviceApi is null or CURRENT_SUBAPP_ID is null");
        }
    }

    @Override
    public void onPosEvent(int type, byte[] data) {
        TYLog.d(TAG, "type : " + type);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(data));

        // Stored before the type checks, so every event type is recorded, including 21 and any
        // unlisted type.
        PosEvent.eventType = type;
        if (type == 11){    // 内置安全芯片启动成功
            TYLog.d(TAG, ">>> security chip started <<<");

            // The start attempt is a blocking call made before the flag is set, so the chip
            // listener runs only after it has returned.
            startSubApp();
            TYUpdate.isSecurityChipStart = true;

            if (mSecurityChipStartedListener != null) {
                mSecurityChipStartedListener.onSecurityChipStarted(data);
            }
        } else if (type == 21) {
            // 该事件不处理
        } else if (type == 2) { // 磁卡检测
            TYLog.d(TAG, ">>> onSearchMagCard <<<");

            if (mCardSearchedListener != null) {
                mCardSearchedListener.onMAGCardSearched(data);
            }
        } else if (type == 5) { // RF检测
            TYLog.d(TAG, ">>> onSearchRFCard <<<");

            // The status is the third byte of data, so this event needs at least 3 bytes or
            // indexing throws.
            byte status = data[2];
            EmvTerminalImpl.isRF = true;
            PosEvent.nfcStatus = status;
            if (mCardSearchedListener != null) {
                mCardSearchedListener.onRFCardSearched(status);
            }
        } else if (type == 3) { // IC检测
            TYLog.d(TAG, ">>> onSearchSmartCard <<<");

            // For bytes 0x00 to 0x7F this keeps the low four bits, e.g. 0x13 (19) gives 19 % 16 =
            // 3.
            int status = data[2] % 16;
            EmvTerminalImpl.isIC = true;
            PosEvent.icStatus = status;
            if (mCardSearchedListener != null) {
                mCardSearchedListener.onICCardSearched(status);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops card notifications.
     */
    public void setCardSearchedListener(TYCardSearchedListener cardSearchedListener) {
        mCardSearchedListener = cardSearchedListener;
    }

    public void setSecurityChipStartedListener(TYSecurityChipStartedListener securityChipStartedListener) {
        mSecurityChipStartedListener = securityChipStartedListener;
    }
}
