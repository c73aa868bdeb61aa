/*
 * Builds plain-text pieces of a crash report: labelled Build properties, a reflective name=value
 * dump of Build's declared fields, an exception stack trace, and the app's version name and code.
 * Each labelled line starts with a newline, so a caller can join the pieces by simple
 * concatenation, as the crash handler does.
 */
package com.jalnovia.immapp.appcrash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * app异常搜集设备信息实体类
 */
public class CrashUtil {


    /**
     * 获取手机设备信息
     */
    public static String getDeviceInfo() {
        // Every property goes on its own line after a newline, so the result begins with a line
        // break and has no trailing one.
        StringBuffer sb = new StringBuffer();

        sb.append("\n" + "平台版本(RELEASE)：" + android.os.Build.VERSION.RELEASE);
        sb.append("\n" + "sdk版本(SDK_INT):" + android.os.Build.VERSION.SDK_INT);
        sb.append("\n" + "主板(BOARD)：" + android.os.Build.BOARD);
        sb.append("\n" + "系统启动程序版本号(BOOTLOADER)：" + android.os.Build.BOOTLOADER);
        sb.append("\n" + "系统定制商(BRAND)：" + android.os.Build.BRAND);
        sb.append("\n" + "cpu指令集(CPU_ABI)：" + android.os.Build.CPU_ABI);
        sb.append("\n" + "cpu指令集2(CPU_ABI2)：" + android.os.Build.CPU_ABI2);
        sb.append("\n" + "设置参数(DEVICE)：" + android.os.Build.DEVICE);
        sb.append("\n" + "显示屏参数(DISPLAY)：" + android.os.Build.DISPLAY);
        sb.append("\n" + "无线电固件版本(getRadioVersion)：" + android.os.Build.getRadioVersion());
        sb.append("\n" + "硬件识别码(FINGERPRINT)：" + android.os.Build.FINGERPRINT);
        sb.append("\n" + "硬件名称(HARDWARE)：" + android.os.Build.HARDWARE);
        sb.append("\n" + "HOST(HOST):" + android.os.Build.HOST);
        sb.append("\n" + "修订版本列表(ID)：" + android.os.Build.ID);
        sb.append("\n" + "硬件制造商(MANUFACTURER)：" + android.os.Build.MANUFACTURER);
        sb.append("\n" + "版本(MODEL)：" + android.os.Build.MODEL);
        sb.append("\n" + "硬件序列号(SERIAL)：" + android.os.Build.SERIAL);
        sb.append("\n" + "手机制造商(PRODUCT)：" + android.os.Build.PRODUCT);
        sb.append("\n" + "描述Build的标签(TAGS)：" + android.os.Build.TAGS);
        sb.append("\n" + "TIME(TIME):" + android.os.Build.TIME);
        sb.append("\n" + "builder类型(TYPE)：" + android.os.Build.TYPE);
        sb.append("\n" + "USER(USER):" + android.os.Build.USER);

        return sb.toString();
    }


    /**
     * 获取手机设备信息（Build类的全部字段）
     */
    public static String getDeviceInfoAll(){
        StringBuffer sb=new StringBuffer();
        try {
            // Every field is read with get(null), which works only for static fields. The first
            // field that throws, for example a null value whose toString fails, ends the loop, and
            // the lines collected before it are still returned.
            Field[] fields= Build.class.getDeclaredFields();//所有的声明的字段
            for(Field field:fields){
                field.setAccessible(true);
                String name=field.getName();//获得字段的名字
                String value=field.get(null).toString();//获得修饰符为static的属性，所以参数直接为null
                sb.append(name+"="+value);
                sb.append("\n");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 获取App崩溃异常信息
     */
    public static String obtainExceptionInfo(Throwable throwable) {
        // The leading newline separates the trace from the text placed before it. Closing the
        // PrintWriter flushes the trace into the StringWriter before toString is read.
        StringWriter mStringWriter = new StringWriter();
        mStringWriter.append("\n");
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();

        return mStringWriter.toString();
    }


    /**
     * 获取一些简单的说明信息，例如：App版本名称，版本号
     */
    public static String obtainSimpleInfo(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            // GET_ACTIVITIES also requests the activity list, but only versionName and versionCode
            // are read below.
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The result is two newline-prefixed lines; for example, versionName 1.0 and versionCode 3
        // give one line for the name and one for the code.
        stringBuffer.append("\n" + "版本名称(versionName)：" + mPackageInfo.versionName);
        stringBuffer.append("\n" + "版本号(versionCode)：" + mPackageInfo.versionCode);


        return stringBuffer.toString();
    }


}
