package com.cylalix.smartpos.tysmartposapi.modules.emv;

import com.cylalix.smartpos.tysmartposapi.inner.model.PINResult;

import java.util.List;

/** Callbacks of an EMV transaction; the kernel waits for each answer. */
public interface EMVTransListener {
    /** @return index of the chosen application */
    int onWaitAppSelect(List<String> appNames, boolean isFirstSelect);

    /** @return 0 to go on with this card number */
    int onConfirmCardNo(String cardNo);

    void onEmvTerGetInputDisp(byte[] dispData);

    void onTransResult(int result, TransResult transResult);

    /** @return the PIN, or null to let the SDK start the PIN pad (online PIN) */
    PINResult onCardHolderPwd(boolean isOfflinePin, int leftTimes);

    /** @return the amount in cents */
    int onInputAmount();

    /** @return 0 when the cardholder ID checks out */
    int onCertVerfiy(String certType, String certNo);
}
