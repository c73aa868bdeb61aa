package com.jalnovia.cbnaccount.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 蜂窝数据开关是否打开 */
    public static boolean getMobileDataEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return telephony(context).isDataEnabled();
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    /** SIM卡运营商（按MCC+MNC）：CM 中国移动，CU 中国联通，CT 中国电信，CB 中国广电，其它为空串 */
    public static String getSimOperatorByMnc(Context context) {
        String operator = telephony(context).getSimOperator();
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CM";
            case "46001": case "46006": case "46009":
                return "CU";
            case "46003": case "46005": case "46011":
                return "CT";
            case "46015":
                return "CB";
            default:
                return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
