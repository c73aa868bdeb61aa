/*
 * Binds to the print service by explicit class name and action, builds a ReceiptObject for each
 * job with a shared ReceiptBuilder, and sends it with print. PrinterResult errors are mapped to
 * the same codes Printer uses: 0 ok, -2 paper, -3 power, -4 heat, -5 parameter, -6 unbound. Call
 * initPrinter and wait for the listener to report true before feeding or printing. The builder is
 * cleared in a finally block after every job, so the content of one job is not carried into the
 * next.
 */
package com.cylalix.smartpos.support.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.cylalix.smartpos.printerreceipt.PrinterResult;
import com.cylalix.smartpos.printerreceipt.ReceiptBuilder;
import com.cylalix.smartpos.printerreceipt.ReceiptObject;
import com.cylalix.smartpos.typrintermanager.IPrinterInterface;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class PrinterV30 {
    private final String TAG = PrinterV30.class.getSimpleName();

    private final Context mContext;
    /**
     * A single builder is reused by feedPaper and printBitmap and is reset after each job.
     */
    private ReceiptBuilder mBuilder;
    private IPrinterInterface mPrinterService;
    private PrinterInitListener mInitListener;

    private final ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                TYLog.i(TAG, "onServiceConnected");
                mPrinterService = IPrinterInterface.Stub.asInterface(service);
                // The proxy is already stored before this call, so if enableDebug throws, the
                // service counts as bound but the listener is not told.
                mPrinterService.enableDebug(true);
                if (mInitListener != null) {
                    mInitListener.onPrinterInit(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TYLog.e(TAG, "onServiceDisconnected");
            mPrinterService = null;
            if (mInitListener != null) {
                mInitListener.onPrinterInit(false);
            }
        }
    };

    public PrinterV30(Context context) {
        mContext = context;
        mBuilder = new ReceiptBuilder();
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
        int ret = -1;

        // The bound check comes before the parameter check, so an unbound call with a negative
        // nLine returns -6.
        if (mPrinterService == null) {
            ret = -6;
        } else if (nLine < 0) {
            ret = -5;
            TYLog.e(TAG, "params error !");
        } else {
            try {
                ReceiptObject receiptObject = mBuilder.setFeedPaperMm(nLine).build();
                PrinterResult result = mPrinterService.print(receiptObject);
                // Only four error values are mapped. Any other error, or an exception, leaves ret
                // at its initial -1.
                int printResult = result.getError();
                result.getMessage();

                if (printResult == PrinterResult.PRINTER_OK.getError()) {
                    ret = 0;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {
                    ret = -2;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) {
                    ret = -3;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {
                    ret = -4;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mBuilder.clearBuilder();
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

        int ret = -1;

        if (mPrinterService == null) {
            TYLog.e(TAG, "print service not bound !");
            ret = -6;
        } else {
            try {
                // Uses the same mapping as feedPaper, and unmatched errors or a thrown call give
                // -1.
                PrinterResult result = mPrinterService.checkPrinterStatus();
                int printResult = result.getError();

                if (printResult == PrinterResult.PRINTER_OK.getError()) {
                    ret = 0;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {
                    ret = -2;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) {
                    ret = -3;
                } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {
                    ret = -4;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public boolean initPrinter(PrinterInitListener listener) {
        boolean result = true;

        mInitListener = listener;

        // conn is final and never null, so whether binding happens depends only on
        // mPrinterService.
        if (mPrinterService == null && conn != null) {
            TYLog.d(TAG, "print service bind");

            Intent intent = new Intent();
            // Targets the service component by explicit class name, where Printer binds by package
            // only.
            intent.setClassName("com.cylalix.smartpos.typrintermanager", "com.cylalix.smartpos.typrintermanager.PrinterService");
            intent.setAction("com.cylalix.smartpos.typrintermanager.PrinterService.ACTION_BIND");
            result = mContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else {
            TYLog.d(TAG, "print service has bound");
        }

        return result;
    }

    public int printBitmap(Bitmap bitmap) {
        /*
         * 打印位图
         * 0 成功
         * -1 错误
         * -2 打印机缺纸
         * -3 电压过低
         * -4 打印机过热
         * -5 参数错误
         * -6 服务未绑定
         * */

        int ret = 0;

        if (mPrinterService == null) {
            ret = -6;
        } else {
            if (bitmap == null) {
                TYLog.e(TAG, "params is null !");
                ret = -5;
            } else {
                try {
                    // The bitmap is queued into the builder and sent as one receipt. The finally
                    // block clears it whether or not printing succeeds.
                    ReceiptObject receiptObject = mBuilder.writeToBuf(0, bitmap).build();
                    PrinterResult result = mPrinterService.print(receiptObject);
                    int printResult = result.getError();
                    result.getMessage();

                    if (printResult == PrinterResult.PRINTER_OK.getError()) {
                        ret = 0;
                    } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER.getError()) {
                        ret = -2;
                    } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_LOW_POWER.getError()) {
                        ret = -3;
                    } else if (printResult == PrinterResult.ERROR_PRINTER_DRIVER_PRINT_OVERHEATED.getError()) {
                        ret = -4;
                    } else {
                        // Unlike feedPaper, unmatched errors set -1 explicitly here, because ret
                        // starts at 0.
                        ret = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -1;
                } finally {
                    mBuilder.clearBuilder();
                }
            }
        }

        return ret;
    }

    /**
     * Unbinds only when a proxy is held, and clearing it makes later calls return -6.
     */
    public void releasePrinter() {
        if (mPrinterService != null) {
            TYLog.d(TAG, "print service unbind");
            mContext.getApplicationContext().unbindService(conn);
            mPrinterService = null;
        } else {
            TYLog.d(TAG, "print service not bound");
        }
    }
}
