/*
 * Gives apps one shared entry point to the contactless card service for beeps, LEDs and card
 * detection events. onServiceStart wraps the service binder as an IRFCard, and the public methods
 * forward to it and pass result codes to DeviceErrorHandler.throwException. Card events from the
 * service reach a wrapper listener, which reposts each one to the main looper before calling the
 * app's listener.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**
 * <p>
 * Title:非接触卡管理类
 * </p>
 * <p>
 * Description:提供跟非接触IC卡相关的功能。
 * <p>
 * 使用前必须先初始化
 * 
 * @see #getManager(Context)
 */
@DeviceName(bName="dralero_device_rfcard", sName="DeviceRFCardService")
public class RFCardManager extends AbstractDeviceManager {
    
    public final static int MIFARE_CLASSIC = 0x0008;
    /**
     * NFC-A
     */
    public final static int NFC_A = 0x0001;
    /**
     * NFC-B
     */
    public final static int NFC_B = 0x0002;
    /**
     * NFC-F
     */
    public final static int NFC_F = 0x0004;

	private static RFCardManager mInstance;

    /**
     * Bound to the main looper so app listener callbacks run on the main thread, in the order they
     * were posted.
     */
    private Handler mHandler;
	/**
	 * Assigned only in onServiceStart; every public method dereferences it, so calls must come
	 * after that callback.
	 */
	private IRFCard mService;
    

	private RFCardManager(Context context) throws Exception {
		super(context);
        mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 连接远程服务后的回调
	 */
	@Override
	protected void onServiceStart(IBinder service) {
		mService = IRFCard.Stub.asInterface(service);
	}

	/**
	 * Creates the instance on the first call that succeeds; later calls return it whatever context
	 * they pass, and if the constructor throws, null is returned and the next call tries again.
	 */
	public static RFCardManager getManager(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new RFCardManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

    /**
     * 蜂鸣
     * @param beepParam 蜂鸣参数
     * @throws DeviceBaseException
     */
    public boolean pwmBeep(byte[] beepParam) throws DeviceBaseException {
        // Returns true only when throwException returns normally; a RemoteException yields false,
        // while a DeviceBaseException raised for the result code propagates to the caller.
        boolean success = false;
        try {
            DeviceErrorHandler.throwException(mService.pwmBeep(beepParam));
            success = true;
        } catch (RemoteException e) {
        }
        return success;
    }

    /**
     * 注册RF卡感应状态的监听器
     * 
     * @param listener 注册监听事件
     * @throws DeviceBaseException
     */
    public void registCardHostListener(RFCardHostListener listener) throws DeviceBaseException{
        try {
            // A new wrapper is built on each call, so the service receives a different binder
            // every time, and only the status from the returned BinderRet is checked.
            BinderRet binderRet = mService.registCardHostListener(new RFCardHostLisenerProxy(listener));
            DeviceErrorHandler.throwException(binderRet.getRet());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置LED状态
     * @param ledParam LED参数
     * @throws DeviceBaseException
     */
    public boolean setLed(byte[] ledParam) throws DeviceBaseException {
        boolean success = false;
        try {
            DeviceErrorHandler.throwException(mService.setLed(ledParam));
            success = true;
        } catch (RemoteException e) {
        }
        return success;
    }

    /**
     * 取消注册监听器
     */
    public void unRegistCardHostListener() {
        try {
            // A RemoteException is only printed, so the caller gets no sign that unregistering
            // failed.
            mService.unregistCardHostListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so it can use the manager's mHandler; the service calls it on a binder thread,
     * and it forwards each event to the app listener.
     */
    private class RFCardHostLisenerProxy extends ICardStateListener.Stub{
        private RFCardHostListener mListener;

        public RFCardHostLisenerProxy(RFCardHostListener listener){
            mListener = listener;
        }

        @Override
        public void onCardDetected(final int typeTech, final Tag tag){
            // The parameters are final so the posted Runnable can capture them; the app callback
            // runs later on the main thread rather than on the binder thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCardDetected(typeTech, tag);
                }
            });
        }

        @Override
        public void onCardLost() throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCardLost();
                }
            });
        }
    }


    public interface RFCardHostListener {
        /**
         * 当卡感应成功后触发该回调
         * @param typeTech 卡片类型
         * @param tag 卡片对象，根据卡片类型可以转换得到相应的Tech
         * @see android.nfc.Tag
         * @see android.nfc.tech.MifareClassic
         * @see android.nfc.tech.MifareUltralight
         * @see Tag
         */
        void onCardDetected(int typeTech, Tag tag);

        /**
         * 卡离开感应区后触发该回调
         */
        void onCardLost();
    }
}
