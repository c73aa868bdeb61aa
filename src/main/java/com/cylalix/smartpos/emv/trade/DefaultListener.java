package com.cylalix.smartpos.emv.trade;

import com.cylalix.smartpos.tysmartposapi.inner.model.PINResult;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.emv.TransResult;

import java.util.List;

/**
 * Listener of the SDK's own card read (EmvHelper.emvProcess): takes the first application, accepts the
 * card number and the cardholder ID, and bypasses the PIN.
 */
public class DefaultListener implements EMVTransListener {
    @Override
    public int onWaitAppSelect(List<String> appNames, boolean isFirstSelect) {
        return 0;
    }

    @Override
    public int onConfirmCardNo(String cardNo) {
        return 0;
    }

    @Override
    public void onEmvTerGetInputDisp(byte[] dispData) {
    }

    @Override
    public void onTransResult(int result, TransResult transResult) {
    }

    @Override
    public PINResult onCardHolderPwd(boolean isOfflinePin, int leftTimes) {
        PINResult result = new PINResult();
        result.setResultCode(1);
        return result;
    }

    @Override
    public int onInputAmount() {
        return 0;
    }

    @Override
    public int onCertVerfiy(String certType, String certNo) {
        return 0;
    }
}
