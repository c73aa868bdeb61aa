package com.renletro.pboc;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

/**
 * 捷宝POS的PBOC交易回调。各事件由 com.renletro.callback.PbocCallback（ResultNotifier 类型 0–11）转来：
 * 0 交易结束(出错)、1 寻到卡、2 开始、3 选择应用、4 证件确认提示、5 卡信息、6 输入PIN、7 联机请求、
 * 8 卡片详情、9 完成、10 余额、11 交易结果
 */
public abstract class PbocCallback implements com.renletro.callback.PbocCallback {

    public abstract void onFinish() throws RemoteException;

    public abstract void onStart() throws RemoteException;

    public abstract void onCardDetailRead(int cardType, Intent intent) throws RemoteException;

    public abstract void onCardInfoRead(Intent intent) throws RemoteException;

    public abstract void onFindingCard(int cardType, Intent intent) throws RemoteException;

    public abstract void onRequestOnline(Intent intent) throws RemoteException;

    public abstract void onBalanceRead(Intent intent) throws RemoteException;

    public abstract void onTransactionResult(Intent intent) throws RemoteException;

    public abstract void onSelectApplication(List<String> list) throws RemoteException;

    public abstract void onTransferEnd(Intent intent) throws RemoteException;

    public abstract void onRequestPin(boolean online, int retryTimes) throws RemoteException;

    public abstract void onPrompt(String title, String message) throws RemoteException;

    @Override
    public void onError(Intent data) throws RemoteException {
        onTransferEnd(data);
    }

    @Override
    public void onComplete(int type, Intent data) throws RemoteException {
        onFindingCard(type, data);
    }

    @Override
    public void onCardState() throws RemoteException {
        onStart();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSupportedApps(List apps) throws RemoteException {
        onSelectApplication(apps);
    }

    @Override
    public void onPinState(String certType, String certNo) throws RemoteException {
        onPrompt(certType, certNo);
    }

    @Override
    public void onSimpleFlowSuccess(Intent data) throws RemoteException {
        onCardInfoRead(data);
    }

    @Override
    public void onQuickPassState(boolean online, int retryTimes) throws RemoteException {
        onRequestPin(online, retryTimes);
    }

    @Override
    public void onIcCardInfo(Intent data) throws RemoteException {
        onRequestOnline(data);
    }

    @Override
    public void onFirstGenerateAc(int result, Intent data) throws RemoteException {
        onCardDetailRead(result, data);
    }

    @Override
    public void onNotify() throws RemoteException {
        onFinish();
    }

    @Override
    public void onQueryCaPublicKey(Intent data) throws RemoteException {
        onBalanceRead(data);
    }

    @Override
    public void onUpdateCaPublicKey(Intent data) throws RemoteException {
        onTransactionResult(data);
    }
}
