/*
 * Drives a card reader exposed by a bound Android service: init binds to it, and the
 * ServiceConnection stores or clears the IService proxy as the service connects or disconnects.
 * findIDCard opens the RF field on a background AsyncTask and, on success, notifies the caller's
 * ReaderCallback on the main thread with a null tag; transceive then exchanges APDUs through the
 * same proxy and stopFindIDCard closes the field. Because the proxy arrives asynchronously, init
 * must run and the connection complete before a search or exchange; until then calls on the null
 * proxy throw and are caught.
 */
package com.renletro.reader.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.yifengcom.yfpos.service.IService;

public class YifengPosReader implements IPOSCardReader {
    private Context context;

    private String TAG = getClass().getName().toString();

    public YifengPosReader(Context context) {

        this.context = context;
    }

    public IService iService;
    public Myconn myconn;
    /**
     * Only records whether bindService accepted the request; it does not mean the proxy is already
     * set.
     */
    public boolean isBind = false;

    @Override
    public void init() {
        bind();
    }

    public void bind() {
        Intent intent = new Intent();
        intent.setAction("com.yifeng.aidl");
        // setPackage makes the intent explicit, which Android requires for bindService.
        intent.setPackage("com.yifengcom.yfpos");
        myconn = new Myconn();
        isBind = context.bindService(intent, myconn, Context.BIND_AUTO_CREATE);

        if (isBind) {
            Logger.logInfo("绑定成功");
        } else {
            Logger.logInfo("绑定失败");
        }
    }

    private class Myconn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the proxy used by every reader call; Android delivers this
            // on the main thread after bindService returns, not inside it.
            iService = IService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iService = null;
        }
    }

    public void findCardInAsyncTask(NfcAdapter.ReaderCallback nfcCallBackArg) {

        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                boolean rfidOpen = false;
                try {
                    // Waits 200 ms before opening the RF field; an interruption is only printed
                    // and the task continues.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    byte[] rfidOpenEx = iService.rfidOpenEx(60);
                    // 打开射频后发送一条固定指令
                    byte[] cmdget = {0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08};
                    // The reply to this fixed command is not checked; only the open result decides
                    // success.
                    byte[] rfidApduEx = iService.rfidApduEx(cmdget, 2);
                    // The second byte of the open reply decides success; a reply shorter than two
                    // bytes or a null proxy throws, is caught, and leaves the result false.
                    if (rfidOpenEx[1] > 0) {
                        rfidOpen = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rfidOpen;
            }

            @Override
            protected void onPostExecute(Boolean rfidOpen) {
                // Runs on the main thread; on failure the callback is simply never called.
                if (rfidOpen && nfcCallBackArg != null) {
                    nfcCallBackArg.onTagDiscovered(null);
                }
                super.onPostExecute(rfidOpen);
            }
        }.execute();
    }

    @Override
    public boolean findIDCard(final NfcAdapter.ReaderCallback nfcCallBackArg) {
        findCardInAsyncTask(nfcCallBackArg);
        // Always true because the search runs in the background; failure shows only as the
        // callback never firing.
        return true;
    }

    @Override
    public void stopFindIDCard() {
        try {
            // Reads the field once so a disconnect clearing it between the null check and the call
            // cannot cause a NullPointerException.
            IService service = iService;
            if (service != null) {
                service.rfidCloseEx();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * IC 卡寻卡（异步）
     */
    @Override
    public boolean findICCard() {
        return false;
    }

    @Override
    public void stopFindICCard() {

    }

    /**
     * 终端发送APDU指令和接收APDU指令（身份证）
     *
     * @param order APDU指令
     * @return 应答APDU
     */
    @Override
    public byte[] transceive(byte[] order) {
        byte[] response = null;
        try {
            byte[] rfidApduEx = iService.rfidApduEx(order, 2);
            if (rfidApduEx != null) {
                // 前两字节为小端序的数据长度
                int pos = 0;
                // Example: a reply starting 0x05 0x01 gives 5 + 1 * 256 = 261 data bytes copied
                // from offset 2; if the reply is shorter than 2 + len, arraycopy throws and null
                // is returned.
                int len = (rfidApduEx[pos++] & 0xFF) + ((rfidApduEx[pos++] & 0xFF) * 0x100);
                // One extra trailing byte is set to 0x00, so the result is len + 1 bytes.
                response = new byte[len + 1];
                System.arraycopy(rfidApduEx, pos, response, 0, len);
                response[len] = (byte) 0x00;

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * ic卡上电
     *
     * @return 上电成功
     */
    @Override
    public boolean icCardPowerOn() {
        return false;
    }

    /**
     * ic卡下电
     */
    @Override
    public void icCardPowerOff() {
    }

    /**
     * ic传输指令
     *
     * @param order 指令
     * @return 应答指令
     */
    @Override
    public byte[] icCardTransmitApdu(byte[] order) {
        return new byte[0];
    }

    /**
     * 获取 设备Id
     *
     * @param context
     * @return
     */
    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * 解绑
     */
    public void unBind() {
        if (myconn != null) {
            try {
                // unbindService throws for a connection that is not bound; the exception is
                // printed and the fields are left unchanged. The iService field is not cleared
                // here.
                context.unbindService(myconn);
                Logger.logInfo("解除绑定");
                isBind = false;
                myconn = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
