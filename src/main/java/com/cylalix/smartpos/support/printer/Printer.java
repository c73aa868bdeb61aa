/*
 * Binds to the print service by package and action, then wraps its IPrinter calls as integer
 * result codes. Call initPrinter first. The binding completes asynchronously in conn, and until
 * onServiceConnected stores the proxy, status and feed calls return -6. Each device call is
 * preceded by startPrint, and device statuses are normalised by checkStatus to the codes 0 to -4.
 * releasePrinter unbinds and clears the proxy.
 */
package com.cylalix.smartpos.support.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.cylalix.smartpos.typrintermanager.aidl.IPrinter;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class Printer {
    private final String TAG = Printer.class.getSimpleName();

    private final Context mContext;
    private IPrinter mPrinter;
    private PrinterInitListener mInitListener;

    /**
     * A connection stores the proxy and reports true. A disconnect clears it and reports false, so
     * later calls see the unbound state until initPrinter binds again.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            try {
                TYLog.i(TAG, "onServiceConnected");
                mPrinter = IPrinter.Stub.asInterface(service);
                if(mInitListener != null) {
                    mInitListener.onPrinterInit(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            TYLog.e(TAG, "onServiceDisconnected");
            mPrinter = null;

            if (mInitListener != null) {
                mInitListener.onPrinterInit(false);
            }
        }
    };

    public Printer(Context context) {
        mContext = context;
    }

    /**
     * Maps device statuses as follows: 1 to -2, -1/-2/-3 to -1, -11 to -3, -12 to -4, while 0
     * stays 0. Any other value passes through unchanged, e.g. 5 returns 5.
     */
    private int checkStatus(int deviceStatus) {
        int status = deviceStatus;

        if(deviceStatus == 0) {
            status = 0;
        } else if(deviceStatus == 1) {
            status = -2;    // 打印机缺纸
        } else if(deviceStatus == -1 || deviceStatus == -2 || deviceStatus == -3) {
            status = -1;    // 打印错误
        } else if(deviceStatus == -11) {
            status = -3;    // 电压过低
        } else if(deviceStatus == -12) {
            status = -4;    // 打印机过热
        }

        return status;
    }

    public int feedPaper(int nLine) {
        /*
         * 走纸
         * 0 成功
         * -1 错误
         * -2 打印机缺纸
         * -3 电压过低
         * -4 打印机过热
         * -5 参数错误
         * -6 服务未绑定
         * */

        int ret = 0;

        if(nLine < 0) {
            ret = -5;
            TYLog.e(TAG, "params error !");
        } else {
            try {
                // Feeding happens only when the status is 0, which also means mPrinter is bound;
                // any other status, including -6, is returned as is.
                ret = getPrinterStatus();
                TYLog.i(TAG, "printer status : " + ret);

                if(ret == 0) {
                    mPrinter.startPrint();
                    mPrinter.feedPaper(nLine);
                    ret = 0;
                    TYLog.i(TAG, "printService feedpaper success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
        }

        return ret;
    }

    public int getPrinterStatus() {
        /*
         * 打印机状态
         * 0 成功
         * -1 错误
         * -2 打印机缺纸
         * -3 电压过低
         * -4 打印机过热
         * -6 服务未绑定
         * */
        int ret = 0;

        if(mPrinter == null) {
            ret = -6;
        } else {
            int deviceStatus = 0;
            try {
                mPrinter.startPrint();
                deviceStatus = mPrinter.getPrinterDeviceStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ret = checkStatus(deviceStatus);
        }

        return ret;
    }

    public boolean initPrinter(PrinterInitListener listener) {
        boolean result = true;

        // The listener is stored even when already bound, but then no connection callback fires
        // for this call.
        mInitListener = listener;

        if(mPrinter == null) {
            TYLog.d(TAG, "print service bind");

            Intent intent = new Intent();
            intent.setPackage("com.cylalix.smartpos.typrintermanager");
            intent.setAction("com.cylalix.smartpos.typrintermanager.PRINT_SERVICE");
            // The result only says whether binding was started; the proxy arrives later through
            // conn.
            result = mContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else {
            TYLog.d(TAG, "print service has bound");
        }

        return result;
    }

    public int printBitmap(Bitmap bitmap) {
        /*
         * 打印位图
         * -1 错误
         * -5 参数错误
         * */
        int ret = -1;

        if(bitmap == null) {
            TYLog.e(TAG, "params is null !");
            ret = -5;
        } else {
            try {
                // There is no bound check here. With no service, the call throws inside the try
                // and ret stays -1, and the service's own return value is passed back without
                // mapping.
                mPrinter.startPrint();
                ret = mPrinter.printBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public void releasePrinter() {
        if(mPrinter != null) {
            TYLog.d(TAG, "print service unbind");
            // Unbinds with the same conn object used to bind, and only when a proxy is held.
            mContext.getApplicationContext().unbindService(conn);
            mPrinter = null;
        } else {
            TYLog.w(TAG, "print service not bound");
        }
    }
}
