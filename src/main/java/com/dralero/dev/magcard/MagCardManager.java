/*
 * Client-side entry point for the magnetic card service: a lazily created singleton that holds the
 * IMagCard handle passed to onServiceStart and forwards swipe, cancel, tone and speed calls to it.
 * A RemoteException is printed and turned into a fallback value (-1, false, null, or a failure
 * callback) rather than thrown. For asynchronous swipes the caller's OnSwipedListener is wrapped
 * in a Binder stub. That stub's callbacks arrive on a Binder thread and are re-posted through
 * mHandler to the main looper, so the client's listener runs on the main thread.
 */
package com.dralero.dev.magcard;

import android.content.Context;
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
 * <ul>
 * <li> 磁卡设备管理类 </li>
 * <li> 管理设备的刷卡操作，操作结果会通过 OnSwipedListener 返回</li>
 * <li> 可以快速对磁卡进行常用参数的设置</li>
 * </ul>
 */
@DeviceName(sName = "DeviceMagCardService", bName = "dralero_device_magcard")
public class MagCardManager extends AbstractDeviceManager {

    public static final int MAGCARD_FIRST_TRACK_ERROR = 0x01;
    public static final int MAGCARD_SECOND_TRACK_ERROR = 0x02;
    public static final int MAGCARD_THIRD_TRACK_ERROR = 0x03;
    private static MagCardManager mInstance;
    /**
     * Bound to the main looper in the constructor; every listener callback is posted through it.
     */
    private Handler mHandler;
    /**
     * Null until onServiceStart runs; the manager cannot reach the service before then.
     */
    private IMagCard mService;

    private MagCardManager(Context context) throws Exception {
        super(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取一个磁条卡设备的管理器实例
     *
     * @return 管理器对象
     */
    public static MagCardManager getManager(Context context) {
        // If the constructor throws, the stack trace is printed, null is returned, and mInstance
        // stays null, so the next call tries again.
        if (mInstance == null) {
            try {
                mInstance = new MagCardManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    /**
     * 取消刷卡操作。
     */
    public void cancel() {
        try {
            // Does nothing when no service is connected yet.
            if (mService != null) {
                mService.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getSwipeCardSpeed() {
        try {
            return mService.getSwipeCardSpeed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 is returned only when the remote call throws; otherwise the service's value is passed
        // through.
        return -1;
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // Within the service's own process this is the service object itself; from another process
        // it is an IMagCard Proxy.
        mService = IMagCard.Stub.asInterface(service);
    }

    /**
     * 设置读卡提示音。
     *
     * @param flag true 开启提示音， 否则关闭
     * @return 设置结果
     */
    public boolean setPromptTone(boolean flag) {
        try {
            return mService.setPromptTone(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // false covers both a service that reports failure and a remote call that throws.
        return false;
    }

    /**
     * 刷卡
     *
     * @param cmd 刷卡模式设置
     * @param l 监听器，当刷卡成功后，监听器会收到一个MagCardTrackData对象
     */
    public void swipe(MagCardCmd cmd, final OnSwipedListener l) {
        try {
            // Each swipe gets a new SwipeListenerProxy, so every request carries its own callback
            // binder to the service.
            this.mService.swipe(cmd, new SwipeListenerProxy(l));
        } catch (final RemoteException e) {
            e.printStackTrace();
            // A failed remote call is reported through the same listener, on the main thread, with
            // error code -1 and the exception's message. This keeps the callback thread the same
            // as for service-reported outcomes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSwipeFailed(-1, e.getMessage());
                }
            });
        }
    }

    /**
     * 使用默认参数刷卡
     *
     * @param l 监听器，当刷卡成功后，监听器会收到一个MagCardTrackData对象
     */
    public void swipe(final OnSwipedListener l) {
        this.swipe(MagcardCmdBuilder.buildDefaultCmd(), l);
    }

    /**
     * 刷取3个磁道数据。
     *
     * @param l 刷卡监听器
     */
    public void swipe3(final OnSwipedListener l) {
        this.swipe(MagcardCmdBuilder.buildThreeTrackDataCmd(), l);
    }

    /**
     * 同步刷卡
     *
     * @param cmd 设置参数，可以为空
     * @return 磁卡数据
     * @throws DeviceBaseException 读取数据时抛出异常
     */
    public MagCardTrackData swipeSync(MagCardCmd cmd) throws DeviceBaseException {
        MagCardTrackData ret = null;
        try {
            BinderRet br = this.mService.swipeSync(cmd);
            // The return code is passed to DeviceErrorHandler.throwException before the payload is
            // used, so a DeviceBaseException thrown there reaches the caller and the cast is
            // skipped.
            DeviceErrorHandler.throwException(br.getRet());
            // The BinderRet payload is expected to be a MagCardTrackData.
            ret = (MagCardTrackData) br.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // null is returned when the remote call throws a RemoteException.
        return ret;
    }

    /**
     * <ul>
     * <li>磁卡刷卡结果监听接口</li>
     * <li>客户端代码实现此接口</li>
     * <li>磁卡读取结果会通过此接口返回给客户端</li>
     * </ul>
     */
    public interface OnSwipedListener {
        /**
         * 刷卡成功后回调此方法
         *
         * @param data 磁卡信息
         */
        void onSwipeSuccess(MagCardTrackData data);

        /**
         * 刷卡失败时回调此方法
         *
         * @param error 错误码
         * @param msg 错误消息
         */
        void onSwipeFailed(int error, String msg);

        /**
         * 刷卡被客户端取消时回调
         */
        void onSwipeCanceled();
    }

    /**
     * Binder-side receiver for one swipe's callbacks. Each method only posts to mHandler, so the
     * service's blocking transact returns quickly and the wrapped listener runs later on the main
     * thread.
     */
    private class SwipeListenerProxy extends IOnSwipedListener.Stub {
        private OnSwipedListener mListener;

        public SwipeListenerProxy(OnSwipedListener l) {
            mListener = l;
        }

        @Override
        public void onSwipeCanceled() throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSwipeCanceled();
                }
            });
        }

        @Override
        public void onSwipeFailed(final int errorCode, final String errorMsg) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSwipeFailed(errorCode, errorMsg);
                }
            });
        }

        @Override
        public void onSwipeSuccess(final MagCardTrackData trackData) throws RemoteException {
            // trackData is captured as final so the posted Runnable can hand it to the listener
            // after this method has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSwipeSuccess(trackData);
                }
            });
        }
    }
}
