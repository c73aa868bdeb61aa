/*
 * Catches uncaught exceptions on the thread that calls init. It builds a text report with
 * CrashUtil, uploads it through a Retrofit call and then passes the crash to the process-wide
 * default handler. A single instance is shared, and init must run before a crash so the context
 * and the fallback handler are set.
 */
package com.jalnovia.immapp.appcrash;

import android.content.Context;
import android.util.Log;

import com.jalnovia.immapp.http.CommonRes;
import com.jalnovia.immapp.http.ServerAPI;
import com.jalnovia.immapp.http.ServiceGenerator;

import java.util.Date;

import retrofit2.Call;

/**
 * 注入全局捕获异常管理对象
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionCrashHandler";

    /**
     * Fallback handler captured at init and invoked after the upload attempt.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private Context mContext;


    /**
     * The holder class loads only on the first getInstance call, so the JVM's class initialization
     * creates the instance lazily and exactly once.
     */
    private static class SingletonInstance {
        private static final ExceptionCrashHandler INSTANCE = new ExceptionCrashHandler();
    }

    public static ExceptionCrashHandler getInstance() {
        return SingletonInstance.INSTANCE;
    }


    public void init(Context context) {
        mContext = context;
        //  设置该CrashHandler为当前线程的处理器
        //  获取系统默认的UncaughtException处理器
        Thread.currentThread().setUncaughtExceptionHandler(this);
        mUncaughtExceptionHandler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
    }



    /**
     *  捕获到异常时调用：上送崩溃信息后交给默认处理器
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        Log.v(TAG, "异常发生时间："+new Date().toString());

        String errorInfo = createErrorInfo(throwable, mContext);

        ServerAPI serverApi = ServiceGenerator.createService(ServerAPI.class);
        final Call<CommonRes> call = serverApi.uploadCrashInfo(errorInfo);
        //在子线程上送(主线程不可联网), 等上送结束再交给默认处理器, 否则进程先被杀掉
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute is synchronous, and any exception it throws is swallowed, so a
                    // failed upload still lets the crash reach the default handler.
                    call.execute();
                } catch (Exception e) {
                }
            }
        });
        upload.start();
        try {
            // Blocks the crashing thread until the upload ends; if interrupted, it stops waiting
            // and hands off at once.
            upload.join();
        } catch (InterruptedException e) {
        }


        //系统处理（也有默认弹出系统崩溃框）
        mUncaughtExceptionHandler.uncaughtException(thread, throwable);
    }


    /**
     * 生成错误信息字符串
     */
    public String createErrorInfo(Throwable throwable,Context context){
        // Holds three labelled sections in a fixed order: app info, device info and exception
        // info.
        StringBuffer sb=new StringBuffer();
        sb.append("\n");
        sb.append("\n" + "应用信息：");
        sb.append(CrashUtil.obtainSimpleInfo(context));
        sb.append("\n");

        sb.append("\n" + "设备信息：");
        sb.append(CrashUtil.getDeviceInfo());
        sb.append("\n");

        sb.append("\n" + "异常信息：");
        sb.append(CrashUtil.obtainExceptionInfo(throwable));

        return sb.toString();

    }

}
