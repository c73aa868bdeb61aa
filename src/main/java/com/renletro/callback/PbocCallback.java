package com.renletro.callback;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

/**
 * Events of a PBOC/qPBOC transaction, by ResultNotifier type: 0 onError, 1 onComplete (card found: entry
 * mode), 2 onCardState (PBOC started), 3 onSupportedApps (select one), 4 onPinState (confirm certificate),
 * 5 onSimpleFlowSuccess (card info), 6 onQuickPassState (PIN request: online?, tries), 7 onIcCardInfo
 * (online request), 8 onFirstGenerateAc (result), 9 onNotify (amount request), 10 onQueryCaPublicKey (EC
 * balance), 11 onUpdateCaPublicKey (offline records).
 */
public interface PbocCallback {
    void onError(Intent data) throws RemoteException;

    void onComplete(int type, Intent data) throws RemoteException;

    void onCardState() throws RemoteException;

    void onSupportedApps(List apps) throws RemoteException;

    void onPinState(String certType, String certNo) throws RemoteException;

    void onSimpleFlowSuccess(Intent data) throws RemoteException;

    void onQuickPassState(boolean online, int retryTimes) throws RemoteException;

    void onIcCardInfo(Intent data) throws RemoteException;

    void onFirstGenerateAc(int result, Intent data) throws RemoteException;

    void onNotify() throws RemoteException;

    void onQueryCaPublicKey(Intent data) throws RemoteException;

    void onUpdateCaPublicKey(Intent data) throws RemoteException;
}
