/*
 * Wraps the remote IPrinter service as a process-wide singleton and offers asynchronous and
 * blocking print calls for encoded bytes, builder output and bitmaps. mService stays null until
 * onServiceStart receives the binder, so print calls made before then throw NullPointerException.
 * Asynchronous calls wrap the caller's listener in PrinterStateProxy, which posts each result to
 * the main thread. Blocking calls share one monitor, syncObject, and one callback, mListener: the
 * caller starts the job while holding the monitor, waits, then reads errorId after the callback
 * notifies. printSync(PrinterDataBuilder) groups the builder's pieces into chunks of at most
 * MAX_PRINT_PACK bytes and prints them one after another.
 */
package com.dralero.dev.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.util.ByteArrayUtil;

import java.util.List;

/**
 * 打印管理类, 单例模式 可管理打印机服务的运行状态, 打印功能等
 */
@DeviceName(bName = "dralero_device_printer", sName = "DevicePrinterService")
public class PrinterManager extends AbstractDeviceManager {

    /**
     * 位图打印模式: 自动, 居中
     */
    public static final int PRINT_BMP_MODE_AUTO_CENTER = 3;
    /**
     * 位图打印模式: 默认, 居中
     */
    public static final int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
    /**
     * 位图打印模式: 自动
     */
    public static final int PRINT_BMP_MODE_AUTO = 1;

    /**
     * 位图打印模式: 默认
     */
    public static final int PRINT_BMP_MODE_DEFAULT = 0;

    /**
     * Created lazily by getManager, and stays null while construction keeps failing.
     */
    private static PrinterManager mInstance;

    private IPrinter mService;

    /**
     * Bound to the main looper at construction, so posted callbacks run on the main thread
     * whatever thread created the manager.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by every blocking print call and by mListener. Holding it during a job makes blocking
     * prints take turns, and it carries the completion signal.
     */
    private Object syncObject = new Object();

    /**
     * Result of the last blocking print: 0 for success, otherwise the code from onPrintError. It
     * is only written while holding syncObject.
     */
    private short errorId = 0;

    /**
     * 同步打印API使用的回调, 记录错误码并唤醒等待的线程
     */
    private IPrinterStateChangedListener mListener = new IPrinterStateChangedListener.Stub() {
        // Runs on a binder thread. It can only enter the monitor after the blocked caller's wait()
        // releases it, so a result that arrives early waits for the caller. The cast to short
        // keeps only the low 16 bits of the code.
        @Override
        public void onPrintError(int errorId, String reson) throws RemoteException {
            synchronized (syncObject) {
                PrinterManager.this.errorId = (short) errorId;
                syncObject.notify();
            }
        }

        // Sets errorId to 0 so the waiting caller returns without throwing.
        @Override
        public void onPrintFinished() throws RemoteException {
            synchronized (syncObject) {
                PrinterManager.this.errorId = 0;
                syncObject.notify();
            }
        }
    };

    /**
     * Upper bound in bytes for one chunk sent by printSync(PrinterDataBuilder). A single builder
     * piece larger than this is still sent whole as its own chunk.
     */
    public static final int MAX_PRINT_PACK = 1800;

    private PrinterManager(Context c) throws Exception {
        super(c);

    }

    /**
     * 获取管理类的实例
     *
     * @param c
     * @return 若创建失败, 返回null
     */
    public static PrinterManager getManager(Context c) {
        // A failed construction is only logged and leaves mInstance null. This call then returns
        // null, and the next call tries again.
        if (mInstance == null) {
            try {
                mInstance = new PrinterManager(c);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return mInstance;
    }

    /**
     * 获取打印服务的状态
     *
     * @return 打印服务的状态, 调用失败时返回-1
     * @see IPrinter#getPrintState()
     */
    public int getState() {
        int printState = -1;
        try {
            // If this remote call throws RemoteException, printState keeps -1 and that is
            // returned.
            printState = mService.getPrintState();
        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return printState;
    }

    @Override
    protected void onServiceStart(IBinder b) {
        // Turns the binder into the IPrinter proxy; every other method uses mService and needs
        // this to have run first.
        mService = IPrinter.Stub.asInterface(b);
    }

    /**
     * 打印机数据
     *
     * @param data 已编码打印数据
     * @param l    打印状态监听器, 在主线程回调
     */
    @Deprecated
    public void print(byte[] data, OnPrinterStateChangedListener l) {

        try {
            // Results arrive through PrinterStateProxy on the main thread. A RemoteException is
            // also reported there, with code -1 and the exception message.
            mService.print(data, new PrinterStateProxy(l));
        } catch (final RemoteException e) {

            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPrintFailed(-1, e.getMessage());
                }
            });
        }

    }
    public void print(PrinterDataBuilder builder,OnPrinterStateChangedListener l){
        // Runs printSync on a new thread and calls l on that worker thread rather than posting to
        // the main thread. Only a DeviceBaseException reaches onPrintFailed.
        new Thread(){
            public void run() {
                try {
                    printSync(builder);
                    l.onPrintFinished();
                } catch (DeviceBaseException e) {
                    l.onPrintFailed(e.getErrorId(), e.getErrorReason());
                }
            };
        }.start();
        
    }
    /**
     * 打印Bitmap图像
     *
     * @param bmp  待打印的bitmap
     * @param mode 打印模式, 取PRINT_BMP_MODE_*常量之一
     * @param l    打印状态监听器, 在主线程回调
     */
    public void printBMP(Bitmap bmp, int mode, OnPrinterStateChangedListener l) {
        try {
            mService.printBMP(bmp, mode, new PrinterStateProxy(l));
        } catch (final RemoteException e) {

            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPrintFailed(-1, e.getMessage());
                }
            });
        }
    }

    /**
     * 打印Bitmap图像, 缺省传递{@link PrinterManager#PRINT_BMP_MODE_DEFAULT}
     *
     * @param bmp The bitmap
     * @param l   打印状态监听器, 在主线程回调
     */
    public void printBMP(Bitmap bmp, OnPrinterStateChangedListener l) {
        printBMP(bmp, PRINT_BMP_MODE_DEFAULT, l);
    }

    /**
     * 以盲打的方式快速打印位图
     *
     * @param bmp   The bitmap
     * @param align 对齐方式
     * @param l     回调
     * @see PrinterDataParams.Align
     */
    public void printBMPFast(Bitmap bmp, PrinterDataParams.Align align, OnPrinterStateChangedListener l) {
        int mode = 0;
        // Each Align value selects one PRINT_BMP_MODE_* constant in the cases below, and that mode
        // is passed to the service.
        switch (align) {
            case left:
                mode = PRINT_BMP_MODE_DEFAULT;
                break;
            case right:
                mode = PRINT_BMP_MODE_DEFAULT_CENTER;
                break;
            case center:
                mode = PRINT_BMP_MODE_AUTO;
                break;
            default:
                break;
        }
        try {
            // As in print(byte[], ...), a failed remote call is reported on the main thread with
            // code -1.
            mService.printBMPFast(bmp, mode, new PrinterStateProxy(l));
        } catch (final RemoteException e) {

            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPrintFailed(-1, e.getMessage());
                }
            });
        }

    }

    /**
     * 以盲打的方式快速打印位图, 左对齐
     *
     * @param bmp   The bitmap
     * @param l     回调
     */
    public void printBMPFast(Bitmap bmp, OnPrinterStateChangedListener l) {
        printBMPFast(bmp, PrinterDataParams.Align.left, l);
    }

    /**
     * 以盲打的方式快速打印位图, 左对齐<br/>
     * 同步 函数会等待打印完成才返回<br/>
     *
     * @param bmp   The bitmap
     * @throws DeviceBaseException 打印异常
     */
    public void printBMPFastSync(Bitmap bmp) throws DeviceBaseException {
        printBMPFastSync(bmp, PrinterDataParams.Align.left);
    }

    /**
     * 以盲打的方式快速打印位图<br/>
     * 同步 函数会等待打印完成才返回<br/>
     *
     * @param bmp   The bitmap
     * @param align 对齐方式
     * @throws DeviceBaseException 打印异常
     * @see PrinterDataParams.Align
     */
    public void printBMPFastSync(Bitmap bmp, PrinterDataParams.Align align) throws DeviceBaseException {
        int mode = PRINT_BMP_MODE_DEFAULT;
        try {
            switch (align) {
                case left:
                    mode = PRINT_BMP_MODE_DEFAULT;
                    break;
                case right:
                    mode = PRINT_BMP_MODE_DEFAULT_CENTER;
                    break;
                case center:
                    mode = PRINT_BMP_MODE_AUTO;
                    break;
                default:
                    break;
            }

            // The service call is made while holding syncObject, so mListener cannot set errorId
            // and notify until wait() below releases the monitor. Made outside the block, the call
            // could signal before this thread waits and leave it blocked.
            synchronized (syncObject) {
                errorId = 0;
                mService.printBMPFast(bmp, mode, mListener);
                try {
                    // An interrupt ends the wait early. errorId then stays 0 unless the callback
                    // already ran, and the method returns without throwing.
                    syncObject.wait();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                // A non-zero code from onPrintError becomes a PrinterException.
                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {

            e.printStackTrace();
            // A failed remote call is reported as DeviceUnkownException.
            throw new DeviceUnkownException();
        }

    }


    public void printBMPSync(Bitmap bmp) throws DeviceBaseException {
        // Uses PRINT_BMP_MODE_DEFAULT.
        printBMPSync(bmp, PRINT_BMP_MODE_DEFAULT);
    }

    /**
     * 打印Bitmap图像, 同步 函数会等待打印完成才返回
     *
     * @param bmp  待打印的bitmap
     * @param mode 打印模式, 取PRINT_BMP_MODE_*常量之一
     * @throws DeviceBaseException 打印异常
     */
    public void printBMPSync(Bitmap bmp, int mode) throws DeviceBaseException {
        try {

            // Uses the same wait protocol as printBMPFastSync, but calls printBMP with the
            // caller's mode.
            synchronized (syncObject) {
                errorId = 0;
                mService.printBMP(bmp, mode, mListener);
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {

            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 打印机数据, 按{@link #MAX_PRINT_PACK}分包发送 同步 函数会等待打印完成才返回<br/>
     *
     * @param builder 打印数据包装类 将待打印数据用该类包装, 可调用提供的add或addln方法进行包装
     * @throws DeviceBaseException 打印异常
     */
    public void printSync(PrinterDataBuilder builder) throws DeviceBaseException {
    	// Grouping never splits a piece: pieces join the current chunk until the next one would
    	// pass MAX_PRINT_PACK. With pieces of 1000, 700 and 500, the first two form a 1700-byte
    	// chunk at offset 0. Adding 500 would give 2200, so that chunk is printed and a new one
    	// starts at offset 1700 with length 500.
    	List<Integer> packLens = builder.getPackLens();
    	byte[] bs = builder.build();
    	int start = 0;
    	int length = 0;
    	for(int i = 0;i < packLens.size();i++){
    		if(packLens.get(i) + length > MAX_PRINT_PACK){
    			printSync(ByteArrayUtil.subArray(bs, start, length));
    			// start moves past the chunk just printed, and the piece that overflowed begins
    			// the next chunk.
    			start = start + length;
    			length = packLens.get(i);
    		}else{
    			length += packLens.get(i);
    		}
    	}
    	// Prints the last open chunk; an empty builder has no pieces, so nothing is printed. Each
    	// chunk blocks until it completes, and the first failure throws and skips the rest.
    	if(length > 0){
    		printSync(ByteArrayUtil.subArray(bs, start, length));
    	}
    }

    /**
     * 打印机数据 同步 函数会等待打印完成才返回<br/>
     *
     * @param data 已编码打印数据
     * @throws DeviceBaseException 打印异常
     */
    @Deprecated
    public void printSync(byte[] data) throws DeviceBaseException {
        try {
            // Blocks until mListener reports, using the same monitor protocol as printBMPFastSync.
            synchronized (syncObject) {
                errorId = 0;
                mService.print(data, mListener);
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {

            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 设置打印服务等待打印完成的超时时间
     *
     * @param timeout 超时时间
     */
    public void setWaitingTimeout(int timeout) {
        try {
            // Passes the value to the service unchanged; a RemoteException is only logged.
            mService.setWaitingTimeout(timeout);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * 打印结果监听器
     */
    public interface OnPrinterStateChangedListener {
        /**
         * 打印操作成功完成
         */
        void onPrintFinished();

        /**
         * 打印失败
         *
         * @param errorId     错误代码
         * @param errorReason 错误信息
         */
        void onPrintFailed(int errorId, String errorReason);
    }

    /**
     * Adapts the service callback to OnPrinterStateChangedListener by posting each call to
     * mHandler, so the caller's listener runs on the main thread. Each asynchronous call creates
     * its own proxy.
     */
    private class PrinterStateProxy extends IPrinterStateChangedListener.Stub {

        private OnPrinterStateChangedListener mListener;

        public PrinterStateProxy(OnPrinterStateChangedListener l) {

            mListener = l;
        }

        @Override
        public void onPrintError(final int errorId, final String reson) throws RemoteException {

            // errorId and reson are final so the posted Runnable can read them after this binder
            // call has returned.
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mListener.onPrintFailed(errorId, reson);
                }
            });
        }

        @Override
        public void onPrintFinished() throws RemoteException {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mListener.onPrintFinished();
                }
            });
        }
    }
}
