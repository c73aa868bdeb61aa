/*
 * Wraps the remote pinpad service bound through AbstractDeviceManager: onServiceStart stores the
 * IPinPad interface, and the service methods forward to it. Most calls get a BinderRet, pass its
 * status to DeviceErrorHandler.throwException and return its data. A RemoteException is printed,
 * and the method returns null or its default instead of throwing. Several calls first pack their
 * arguments into one byte array in a fixed order. PIN entry is asynchronous: getPin wraps the
 * caller's GetPinListener in an IGetPinListener stub and posts each callback to the main thread,
 * while produceTest relays its callbacks directly.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

import java.io.ByteArrayOutputStream;

/**
 * PinPad 输密软键盘控制类
 */
@DeviceName(bName="dralero_device_pinpad", sName="DevicePinPadService")
public class PinPadManager extends AbstractDeviceManager {

    /**
     * Single instance returned by getManager; it stays null if construction failed, so the next
     * getManager call tries again.
     */
    private static PinPadManager mInstance;
    /**
     * Bound to the main looper so getPin results reach the listener on the UI thread, whatever
     * thread the service uses for the callback.
     */
    private Handler         mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceStart; it is null until then, and every service call below dereferences it.
     */
    private IPinPad         mService;

    /**
     * Mode values for encryptByTsk and decryptByTsk, written as the first byte of the request.
     */
    public static final int TSK_DECRYPT_ECB = 1;
    public static final int TSK_DECRYPT_CBC = 3;
    public static final int TSK_ENCRYPT_ECB = 0;
    public static final int TSK_ENCRYPT_CBC = 2;

    /**
     * Work key types accepted by loadWorkKey, which rejects anything outside 1 to 3.
     */
    public static final int WKEY_TYPE_PIK   = 1;
    public static final int WKEY_TYPE_MAK   = 2;
    public static final int WKEY_TYPE_TDK   = 3;

    //国密
    public static final int WKEY_TYPE_SM4_PIK   = 9;
    public static final int WKEY_TYPE_SM4_MAK   = 10;
    public static final int WKEY_TYPE_SM4_TDK   = 11;

    /**
     * Main key types accepted by loadSm4Mainkey, which checks the range 6 to 8 inclusive.
     */
    public static final int MAINKEY_TYPE_SM4_PIK   = 6;
    public static final int MAINKEY_TYPE_SM4_MAK   = 7;
    public static final int MAINKEY_TYPE_SM4_TDK   = 8;



    private PinPadManager(Context ctx) throws Exception {
        super(ctx);
    }

    /**
     * Lazily creates the instance with the first context passed, and later contexts are ignored; a
     * constructor failure is printed and null is returned.
     */
    public static PinPadManager getManager(Context context) {
        if (mInstance == null) {
            try {
                mInstance = new PinPadManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    /**
     * 取消设备获取密码操作
     * @see IPinPad#cancelGetPin()
     */
    public void cancelGetPin() {
        // Forwards to the service with no status check; a RemoteException is only printed.
        try {
            mService.cancelGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知设备确认密码
     * @see IPinPad#confirmGetPin()
     */
    public void confirmGetPin() {
        try {
            mService.confirmGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * tsk解密
     * @param mode 解密模式 参照{@link #TSK_DECRYPT_CBC}
     * @param data 解密数据
     * @return 解密数据
     */
    public byte[] decryptByTsk(int mode, byte[] data) throws DeviceBaseException{
        byte[] result = null;
        try {
            // The request is the low byte of mode followed by data, e.g. mode 1 with 16 bytes of
            // data gives a 17-byte array; it is sent through mService.encrypt, the same call
            // encryptByTsk uses.
            ByteArrayOutputStream inData = new ByteArrayOutputStream();
            inData.write(mode);
            inData.write(data);
            BinderRet ret = mService.encrypt(inData.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (DeviceBaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加密数据
     * @param data 待加密数据
     * @return     加密结果
     */
    @Deprecated
    public byte[] encrypt(byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            // Sends data unchanged, with no mode byte in front.
            BinderRet ret = mService.encrypt(data);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 批量数据复杂运算和存储
     * @param EDSCmd 运算和存储指令
     * @return 返回数据
     */
    public byte[] encryptAndDecryptAndStorage(EDSCmd EDSCmd) throws DeviceBaseException {
        byte[] respData = null;
        try {
            // The command object is passed whole; the reply data is returned only after the status
            // check passes.
            BinderRet ret = mService.encryptAndDecryptAndStorage(EDSCmd);
            DeviceErrorHandler.throwException(ret.getRet());
            respData = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return respData;
    }

    /**
     * RSA 加解密
     * @param EDRSACmd RSA加解密指令
     */
    public byte[] encryptAndDecryptRSA(EDRSACmd EDRSACmd) throws DeviceBaseException {
        byte[] respData = null;
        try {
            BinderRet ret = mService.encryptAndDecryptRSA(EDRSACmd);
            DeviceErrorHandler.throwException(ret.getRet());
            respData = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return respData;
    }


    /**
     * tsk加密
     * @param mode 加密模式 参照{@link #TSK_ENCRYPT_CBC}
     * @param data 加密数据
     * @return 加密数据
     */
    public byte[] encryptByTsk(int mode, byte[] data) throws DeviceBaseException{
        byte[] result = null;
        try {
            ByteArrayOutputStream inData = new ByteArrayOutputStream();
            // Same layout as decryptByTsk, mode byte then data, e.g. mode 2 with 8 bytes gives 9
            // bytes; device errors are rethrown and other exceptions yield null.
            inData.write(mode);
            inData.write(data);
            BinderRet ret = mService.encrypt(inData.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (DeviceBaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 加密数据
     * @param options 加密模式
     * @param keyId 工作密钥标识
     * @param encKeyrnd 随机数据, 可为null
     * @param encKeyData 待加密数据, 可为null
     * @return  返回结果
     */
    public byte[] encryptData(byte options, byte keyId, byte[] encKeyrnd, byte[] encKeyData) throws DeviceBaseException{
        byte[] respData = null;
        try {
            ByteArrayOutputStream inData = new ByteArrayOutputStream();
            // Layout is options, keyId, then encKeyrnd and encKeyData, each only if not null; for
            // keyId 2, no random data and 8 data bytes the request is 10 bytes.
            inData.write(options);
            inData.write(keyId);
            if(null!=encKeyrnd) {
                inData.write(encKeyrnd, 0, encKeyrnd.length);
            }
            if(null!=encKeyData) {
                inData.write(encKeyData, 0, encKeyData.length);
            }
            BinderRet ret = mService.encryptData(inData.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            respData = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return respData;
    }


    /**
     * 国密sm4加密数据  方法见encryptData 无需选择模式
     *
     * @param keyId 工作密钥标识
     * @param data 待加密数据
     * @return  返回结果
     */
    public byte[] encryptDataUseSM4(byte keyId, byte[] data) throws DeviceBaseException{
        // Fixes the options byte to 0x80 and sends no random data, so the request is 0x80, keyId,
        // then data.
        return encryptData((byte)0x80,keyId,null,data);
    }



    /**获取授权码*/
    public byte[] getAuthCode(byte[] requestCode) throws Exception {
        byte[] respData = null;
        try {
            BinderRet ret = mService.getAuthCode(requestCode);
            DeviceErrorHandler.throwException(ret.getRet());
            respData = ret.getData();
        } catch (RemoteException e) {}
        return respData;
    }

    /**
     * 获取Mac
     * @param GetMacCmd
     * @return
     */
    public byte[] getMac(GetMacCmd GetMacCmd) throws DeviceBaseException {
        byte[] mac = null;
        try {
            BinderRet ret = mService.getMac(GetMacCmd);
            DeviceErrorHandler.throwException(ret.getRet());
            mac = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取输入密码
     * @param cmd 设置当前密码输入的样式
     * @param listener 获取密码结果监听器
     */
    public void getPin(GetPinCmd cmd, final GetPinListener listener) {
        try {
            // The stub receives calls from the service, and each method posts to mHandler, so
            // listener methods run on the main thread in the order they were posted.
            mService.getPin(cmd, new IGetPinListener.Stub() {

                @Override
                public void onSuccess(final byte[] pinBlock) throws RemoteException {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // A null pin block is passed on as an empty array, so onSuccess
                            // listeners never receive null.
                            if (null == pinBlock)
                                listener.onSuccess(new byte[0]);
                            else
                                listener.onSuccess(pinBlock);
                        }
                    });
                }

                @Override
                public void onInputChanged(final int count) throws RemoteException {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onInputChanged(count);
                        }
                    });
                }

                @Override
                public void onFailed(final int errCode, final String errInfo) throws RemoteException {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onFailed(errCode, errInfo);
                        }
                    });
                }

                @Override
                public void onCancel() throws RemoteException {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onCancel();
                        }
                    });
                }
            });
        } catch (final RemoteException e) {
            e.printStackTrace();
            // If the request cannot reach the service, the failure is still reported
            // asynchronously on the main thread, with code -1 and the exception message.
            mHandler.post(new Runnable() {
                public void run() {
                    listener.onFailed(-1, e.getMessage());
                }
            });
        }
    }

    /**
     * 获取密码键盘版本号(解析参照PINPadVersion)
     * @return
     */
    public PINPadVersion getPinVersion() throws DeviceBaseException{

        PINPadVersion version = null;
        try {
            BinderRet ret = mService.getPinVersion();
            DeviceErrorHandler.throwException(ret.getRet());
            // The status is checked before the cast; the returned object is cast to PINPadVersion
            // without an instanceof check.
            version = (PINPadVersion) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    public long getRTCTime() throws DeviceBaseException {
        long ret = -1;
        try {
            ret = mService.getRTCTime();
            // The service returns either the time or a negative value; a negative value such as -3
            // is cast to int and handed to DeviceErrorHandler, and after a RemoteException the
            // initial -1 is returned.
            if(ret<0){
                DeviceErrorHandler.throwException((int)ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取随机数
     * @return 随机数据
     */
    public byte[] getRandom() throws DeviceBaseException {

        byte[] result = null;
        try {
            BinderRet ret = mService.getRandom();
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加密下载主密钥
     * @param keyId 主密钥索引
     * @param keyvalue 主密钥密文
     * @param checkvalue 校验码
     */
    public void loadEncryptedMainkey(int keyId, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException {
        try {
            // The service returns a bare status code rather than a BinderRet, and it goes straight
            // to the error handler; the key load methods below work the same way.
            DeviceErrorHandler.throwException(mService.loadEncryptedMainkey(keyId, keyvalue, checkvalue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void loadKekEncryptedMainkey(byte keyType, byte keyId,byte keyDownloadID, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.loadKekEncryptedMainKey(keyType,keyId,keyDownloadID,keyvalue,checkvalue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void tekDownload(byte keyKekID,byte keyDownloadID,byte[] keyValue,byte[] checkValue) throws DeviceBaseException{
        try {
            DeviceErrorHandler.throwException(mService.tekDownload(keyKekID,keyDownloadID,keyValue,checkValue));
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * 下载主密钥
     * @param keyId 主密钥索引
     * @param keyvalue 主密钥明文
     * @param checkvalue 校验码
     */
    public void loadMainkey(int keyId, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.loadMainkey(keyId, keyvalue, checkvalue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载SM4主密钥
     */
    public void loadSm4Mainkey(int keyType, int keyId, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException{
        try{
            // Range check is 6 to 8 inclusive; the DeviceArgsException is not caught by the
            // RemoteException handler, so it reaches the caller before the service is called.
            if(keyType<MAINKEY_TYPE_SM4_PIK || keyType>MAINKEY_TYPE_SM4_TDK) {
                throw new DeviceArgsException("SM4 MainKey type must be MAINKEY_TYPE_SM4_MAK,MAINKEY_TYPE_SM4_TDK or MAINKEY_TYPE_SM4_PIK");
            }
            DeviceErrorHandler.throwException(mService.loadSm4Mainkey(keyType,keyId,keyvalue,checkvalue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
    /**
     *
     * @param keyType  密钥类型
     * @param masterKeyId 主密钥索引
     * @param wkeyid 密钥ID
     * @param keyvalue 密钥密文
     * @param checkvalue 校验码
     */
    public void loadSm4WorkKey(int keyType, int masterKeyId, int wkeyid, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException{
        // Accepts only work key types 9 to 11; anything else throws before the service is called.
        if(keyType<WKEY_TYPE_SM4_PIK || keyType>WKEY_TYPE_SM4_TDK) {
            throw new DeviceArgsException("SM4 MainKey type must be MAINKEY_TYPE_SM4_MAK,MAINKEY_TYPE_SM4_TDK or MAINKEY_TYPE_SM4_PIK");
        }else {
            try{
                DeviceErrorHandler.throwException(mService.loadSm4WorkKey(keyType,masterKeyId,wkeyid,keyvalue,checkvalue));
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * 下载工作密钥
     * @param keyType 密钥类型
     * @param masterKeyId 主密钥索引
     * @param wkeyid 密钥ID
     * @param keyvalue 密钥密文
     * @param checkvalue 校验码
     */
    public void loadWorkKey(int keyType, int masterKeyId, int wkeyid, byte[] keyvalue, byte[] checkvalue) throws DeviceBaseException {

        // Only types 1 to 3 pass, so e.g. 9 (WKEY_TYPE_SM4_PIK) is rejected here and has to go
        // through loadSm4WorkKey instead.
        if(keyType<WKEY_TYPE_PIK || keyType>WKEY_TYPE_TDK) {
            throw new DeviceArgsException();
        }
        try {
            DeviceErrorHandler.throwException(mService.loadWorkKey(keyType, masterKeyId, wkeyid, keyvalue, checkvalue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // Called by the base class with the bound binder; it converts the binder to the IPinPad
        // proxy used by all service calls.
        mService = IPinPad.Stub.asInterface(service);
    }

    /**
     * 生产测试
     * @param type 测试类型用1个字节代表
     * @see IPinPad#produceTest(byte, IProduceTestCallBack)
     */
    public void produceTest(byte type, final ProduceTestCallBack callback) {
        try {
            // Callbacks are relayed directly, not posted to mHandler, so they run on the thread
            // that delivers the binder call rather than on the main thread.
            mService.produceTest(type, new IProduceTestCallBack.Stub() {

                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }

                @Override
                public void onFailed(int errCode, String errMsg) throws RemoteException {
                    callback.onFailed(errCode, errMsg);
                }

                @Override
                public void excute(String msg) throws RemoteException {
                    callback.excute(msg);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a RemoteException the failure is reported synchronously on the caller's thread,
            // with code -1.
            callback.onFailed(-1, e.getMessage());
        }
    }

    /**
     * 通过指令通道给pinpad发送数据包
     * @param cmd 需要发送的数据
     * @return    返回的信息
     */
    public byte[] sendCmd(byte[] cmd) throws DeviceBaseException {

        byte[] result = null;
        try {
            // The packet is sent as is; the reply data is returned after the status check.
            BinderRet ret = mService.sendCmd(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置软PINPAD窗口高度
     * @param pix 窗口高度
     */
    public void setPinpadHeight(int pix) throws DeviceBaseException{
        try {
            // pix is forwarded unchanged, and the service answers with a bare status code.
            DeviceErrorHandler.throwException(mService.setSoftPinPadHeight(pix));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRTCTime(long times) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.setRTCTime(times));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void signed(PINSignCmd PINSignCmd) throws DeviceBaseException {
        try{
            DeviceErrorHandler.throwException(mService.firmwareSignAuth(PINSignCmd));
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by callers of getPin; getPin invokes these on the main thread, and onSuccess
     * receives an empty array instead of null.
     */
    public interface GetPinListener {
        void onCancel();
        void onFailed(int errCode, String errInfo);
        void onInputChanged(int count);
        void onSuccess(byte[] pinBlock);
    }

    public interface ProduceTestCallBack {
        void onSuccess();
        void onFailed(int errCode, String errMsg);
        void excute(String msg);
    }
}
