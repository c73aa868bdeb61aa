/*
 * One-shot receiver that takes a scan result from the intent's "code" extra and hands it to the
 * BarcodeListener. On its first broadcast it unregisters itself and then calls either onResult
 * with the text or, when the extra is null or empty, onFinish.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.renletro.log.Logger;
import com.renletro.scanner.BarcodeListener;

public class BarcodeReceiver extends BroadcastReceiver {

    private BarcodeListener listener = null;

    private BarcodeReceiver nextReceiver = null;

    private Context context;

    public  BarcodeReceiver(BarcodeListener listener,Context context) {
        super();
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(getClass(),"进入BarcodeBroadcastReceiver");
        Logger.logInfo(getClass(),"接收广播BarcodeResultAction");
        String result = intent.getStringExtra("code");
        Logger.logInfo(getClass(),result);
        //停止接收扫码结果广播
        this.context.unregisterReceiver(BarcodeReceiver.this);
        try {
            if (result == null || result.equals("")) {
                Logger.logInfo(getClass(),"onFinish");
                listener.onFinish();
            }else{
                Logger.logInfo(getClass(),"回调扫描结果给上层");
                listener.onResult(result);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
