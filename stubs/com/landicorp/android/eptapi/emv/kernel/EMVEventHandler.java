// Stand-in for com.landicorp.android.eptapi.emv.kernel.EMVEventHandler of Landi's ePTAPI SDK: the steps of
// an EMV flow started with EMVKernel.startEMV.
package com.landicorp.android.eptapi.emv.kernel;

import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;

import java.util.List;

public interface EMVEventHandler {
    void onWaitCard(int state);

    void onAppSelection(boolean isMore, List<CandidateAIDInfo> candidates, byte[] kernelIds);

    void onFinalSelect(FinalSelectData data);

    void onReadRecord(RecordData data);

    void onCardHolderVerify(CVMData data);

    void onOnlineProcess(TransactionData data);

    void onEndProcess(int result, TransactionData data);

    void onSendOut(int code, byte[] info);

    void onObtain(int tag, byte[] data);

    VerifyOfflinePinResult onVerifyOfflinePin(int tryCount, byte[] random, CAPKey capk);
}
