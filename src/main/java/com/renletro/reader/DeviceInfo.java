/*
 * Works out a device identifier and collects device, network and app details for the reader code,
 * along with hashing, file-reading and byte helpers, an error-code message table and an HTTP POST
 * that walks a host list. getDeviceId2 picks the identifier through a fallback chain: the MDM
 * IMEI, the hardware serial (through INSTANCE), the telephony device ID, the wlan0 MAC, and last
 * an ID that getOrCreateDeviceId generates and stores under the app's files directory.
 * cachedDeviceId holds that generated ID for the life of the process, and getDeviceId2 and getImei
 * both read it through getOrCreateDeviceId, so they return the same value. The messages table is
 * built once, when the class is initialised.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renletro.serial.SerialProvider;
import com.spd.mdm.manager.MdmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public enum DeviceInfo {
    /**
     * The single enum constant serves as a singleton; the non-static helpers are reached through
     * it, as getDeviceId2 does with INSTANCE.getDeviceSerial.
     */
    INSTANCE;

    public static Map<Integer, String> messages = new HashMap<>();

    static {
        // Replaces the empty map from the field initialiser with the full code-to-message table,
        // so lookups work as soon as the class is loaded.
        messages = buildErrorMessages();
    }

    /**
     * An empty string means the persisted ID has not been loaded or created yet in this process;
     * getOrCreateDeviceId fills it on first success and reuses it afterwards.
     */
    private static String cachedDeviceId = "";
    public static boolean ready = false;

    public static float readFloat(final byte[] bb, final int index) {
        // Builds the int little-endian from bb[index] to bb[index+3], so index must leave four
        // bytes in the array; the & 0xFF stops sign extension. Example: bytes 00 00 80 3F give
        // 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat(((bb[index + 0] & 0xFF)
                | ((bb[index + 1] & 0xFF) << 8) | ((bb[index + 2] & 0xFF) << 16) | ((bb[index + 3] & 0xFF) << 24)));
    }

    private AtomicBoolean running = new AtomicBoolean(false);

    public static void handleResult(int code, ReaderConfig callback) {

    }

    //Convert an IP address from integer to dotted form.
    private String ipToString(int i) {
        // The low byte is printed first because WifiInfo reports the address little-endian.
        // Example: 0x0100A8C0 gives 192.168.0.1. The mask after >> 24 removes the sign bits that
        // the arithmetic shift brings in.
        return (i & 0xFF) + "." + (((i >> 8) & 0xFF)) + "." +
                ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }


    public static String getDeviceId2(Context context) {
        // Returns the first usable ID in chain order, upper-cased. Some branches return early
        // without running the rest of the chain.
        String sn = "";
        try {
            String device = "";
            // For these two manufacturers the MDM IMEI wins; if it is empty, control falls through
            // to the telephony lookup below.
            if ("ALPS".equalsIgnoreCase(android.os.Build.MANUFACTURER) || "SPEEDATA".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                Logger.logInfo("ReaderUtil", "device " + android.os.Build.MANUFACTURER);
                device = DeviceInfo.getImeiFromMdm();
                if (!ObjectUtils.isEmpty2(device)) {
                    return device;
                }
            } else if ("UROVO".equalsIgnoreCase(Build.BRAND)) {
                Logger.logInfo("ReaderUtil", "device UROVO");
                // This brand returns the serial directly, even when it is empty, and skips the MAC
                // and generated-ID fallbacks.
                sn = INSTANCE.getDeviceSerial(context);
                return sn;
            }
            try {
                // A missing phone permission throws SecurityException, and a null device ID throws
                // NullPointerException on toUpperCase; both are logged and leave device unchanged
                // for the fallbacks.
                device = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().toUpperCase();
            } catch (SecurityException e) {
                Logger.logError("ReaderUtil", "没授予手机权限:" + e.getMessage());
            } catch (NullPointerException ignored) {
                Logger.logError("ReaderUtil", "getDeviceId null");
            }

            if (ObjectUtils.isEmpty2(device) || device.equals("0")) {
                device = getWlanMac();
            }
            // An empty result or either of these fixed MAC strings counts as having no usable MAC,
            // so the persisted generated ID is used instead.
            if (ObjectUtils.isEmpty2(device) || "00:00:00:00:00:00".equals(device) || "02:00:00:00:00:00".equals(device)) {
                device = getOrCreateDeviceId(context);
            }
            // Upper-casing also applies to the generated ID, which makes this value differ in case
            // from what getImei returns for the same fallback.
            sn = device.toUpperCase();
            return sn;
        } catch (Exception e) {
            Logger.logError("ReaderUtil", "getDeviceId err", e);
            // Any other failure returns a fixed message string rather than an ID, so callers
            // always get a non-empty string from this path.
            return "无法获取串号";
        }
    }

    public static String getWlanMac() {
        // Returns "" when wlan0 has no hardware address, and null when no wlan0 interface exists
        // or enumeration throws.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a Byte prints negative values as unsigned, so each byte gives two
                    // upper-case hex digits. Example: {0x02, 0xAB} gives "02:AB:" before the
                    // trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static Map<Integer, String> buildErrorMessages() {
        // Each message ends with its own code in parentheses. The negative codes cover connection,
        // card placement, network, reader-module, storage, encryption, parameter and timeout
        // errors, while 1 to 20 and 95 to 99 share the authentication-failure text. A lookup of
        // any other code returns null, and each call builds a new map.
        Map<Integer, String> map = new HashMap<>();
        map.put(-10101, "(蓝牙)连接设备失败，请重启设备再试（-10101）");
        map.put(-10102, "（OTG）连接设备失败，请重启设备再试（-10102）");
        map.put(-10201, "（NFC）连接设备失败，请重启设备再试（-10201）");
        map.put(-10202, "设备不支持（-10202）");
        map.put(-10104, "寻证异常（-10104）");
        map.put(-10105, "寻证异常（-10105）");
        map.put(-10106, "请检查身份证是否正确放置在感应区（-10106）");
        map.put(-10007, "请检查网络是否正常（-10007）");
        map.put(-10008, "请检查网络是否正常（-10008）");
        map.put(-10009, "请检查网络是否正常（-10009）");
        map.put(-10010, "请检查网络是否正常（-10010）");
        map.put(-10310, "请检查网络是否正常（-10310）");
        map.put(-10311, "请检查网络是否正常（-10311）");
        map.put(-10012, "\t请检查网络是否正常（-10012）");
        map.put(-10113, "读证模块异常，请断电重启设备后再次重试(-10113）");
        map.put(-10114, "读证模块异常，请断电重启设备后再次重试（-10114）");
        map.put(-10115, "读证模块异常，请断电重启设备后再次重试（-10115）");
        map.put(-10316, "请检查网络是否正常（-10316）");
        map.put(-10317, "请检查网络是否正常（-10317）");
        map.put(-10018, "请检查网络是否正常（-10018）");
        map.put(-10119, "读证模块异常，请断电重启设备后再次重试（-10119）");
        map.put(-10120, "读证模块异常，请断电重启设备后再次重试（-10120）");
        map.put(-10121, "读证模块异常，请断电重启设备后再次重试（-10121）");
        map.put(-10322, "请检查网络是否正常（-10322）");
        map.put(-10323, "请检查网络是否正常（-10323）");
        map.put(-10024, "请检查网络是否正常（-10024）");
        map.put(-10125, "读证模块异常，请断电重启设备后再次重试（-10125）");
        map.put(-10126, "读证模块异常，请断电重启设备后再次重试（-10126）");
        map.put(-10127, "读证模块异常，请断电重启设备后再次重试（-10127）");
        map.put(-10128, "读证模块异常，请断电重启设备后再次重试（-10128）");
        map.put(-10328, "请检查网络是否正常（-10328）");
        map.put(-10329, "请检查网络是否正常（-10329）");
        map.put(-10030, "请检查网络是否正常（-10030）");
        map.put(-10331, "请检查网络是否正常（-10331）");
        map.put(-10332, "请检查网络是否正常（-10332）");
        map.put(-10333, "请检查网络是否正常（-10333）");
        map.put(-10334, "请检查网络是否正常（-10334）");
        map.put(-10129, "读取存储数据异常（-10129）");
        map.put(-10130, "使用工作密钥加密异常（-10130）");
        map.put(-10401, "传入的接入参数有误（-10401）");
        map.put(-99, "读证超最大时限或者未知异常（-99）");
        map.put(-10131, "阅读器数据异常（-10131）");
        map.put(-10132, "阅读器数据异常（-10132）");
        map.put(-10133, "阅读器数据异常（-10133）");
        map.put(-10134, "阅读器数据异常（-10134）");
        map.put(-10135, "阅读器数据异常（-10135）");
        map.put(-10136, "阅读器数据异常（-10136）");
        map.put(1, "认证失败(1)");
        map.put(2, "认证失败(2)");
        map.put(3, "认证失败(3)");
        map.put(4, "认证失败(4)");
        map.put(5, "认证失败(5)");
        map.put(6, "认证失败(6)");
        map.put(7, "认证失败(7)");
        map.put(8, "认证失败(8)");
        map.put(9, "认证失败(9)");
        map.put(10, "认证失败(10)");
        map.put(11, "认证失败(11)");
        map.put(12, "认证失败(12)");
        map.put(13, "认证失败(13)");
        map.put(14, "认证失败(14)");
        map.put(15, "认证失败(15)");
        map.put(16, "认证失败(16)");
        map.put(17, "认证失败(17)");
        map.put(18, "认证失败(18)");
        map.put(19, "认证失败(19)");
        map.put(20, "认证失败(20)");
        map.put(95, "认证失败(95)");
        map.put(96, "认证失败(96)");
        map.put(97, "认证失败(97)");
        map.put(98, "认证失败(98)");
        map.put(99, "认证失败(99)");
        return map;
    }

    public static String sha1(String data) {
        StringBuilder buf = new StringBuilder();
        try {
            MessageDigest sha = null;
            sha = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that charset; a null data argument throws, because only NoSuchAlgorithmException
            // is caught.
            sha.update(data.getBytes());
            byte[] bits = sha.digest();
            for (int i = 0; i < bits.length; i++) {
                int a = bits[i];
                // Moves the signed byte into 0 to 255 and zero-pads it to two lower-case hex
                // digits, so the result is 40 characters. Example: -1 becomes 255, which is "ff",
                // and 10 becomes "0a". If SHA-1 is unavailable the result is "".
                if (a < 0) a += 256;
                if (a < 16) buf.append("0");
                buf.append(Integer.toHexString(a));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static byte[] readFileBytes(String filePath) {
        try {
            File f = new File(filePath);
            FileInputStream fi = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the whole file into memory in 1 KB chunks. A missing file or a read error is
            // printed and the method returns null.
            byte[] buf = new byte[1024];
            int readBytes = 0;
            while ((readBytes = fi.read(buf)) != -1) {
                bos.write(buf, 0, readBytes);
            }
            fi.close();
            bos.close();
            return bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // OR-ing with 0x100 always gives three hex digits, so substring(1,3) keeps two
                // zero-padded digits. Example: 0x05 becomes "105", which gives "05". The result is
                // 32 lower-case characters, or "" on any exception.
                sb.append(Integer.toHexString(bytes[i] & 0xFF | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getImeiFromMdm() {
        // Takes the first IMEI the MDM manager lists and returns null when it returns no list;
        // getDeviceId2 then falls through to the telephony lookup.
        String[] imeis = MdmManager.getInstance().listImei();
        if (imeis == null) {
            return null;
        }
        return imeis[0];
    }

    private String getLocalIpV4() {
        try {
            // Returns the first non-loopback IPv4 address, checking interfaces and their addresses
            // in enumeration order, or "" when there is none or an error occurs.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("getLocalIpV4Address", e);
        }
        return "";
    }


    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // A null lookup result or any exception both give "".
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception e) {
        }
        return androidId;
    }

    private static String getOrCreateDeviceId(Context context) {
        try {
            // The file is read or created only while the cache is empty, so later calls in the
            // same process skip all file I/O.
            if (ObjectUtils.isEmpty2(cachedDeviceId)) {
                String pkgName = context.getFilesDir().getPath();
                // The ID is stored in the app's private files directory, so it lasts across
                // launches until the app's data is removed.
                File f = new File(pkgName + "/.sunriseId.txt");
                if (f.exists()) {
                    FileInputStream fin = new FileInputStream(f);
                    byte[] bytes = new byte[fin.available()];
                    int readBytes = fin.read(bytes);
                    // The stored bytes are used exactly as read, with no trimming, so any
                    // whitespace in the file becomes part of the ID.
                    cachedDeviceId = new String(bytes, "UTF-8");
                } else if (f.createNewFile()) {
                    // UUID text has 36 characters including four hyphens, so the new ID is "NFC"
                    // followed by 32 hex digits, 35 characters in total.
                    cachedDeviceId = "NFC" + UUID.randomUUID().toString().replace("-", "");
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(cachedDeviceId.getBytes("UTF-8"));
                    fos.close();
                } else {
                    // If the file could not be created, the cache stays empty and the method
                    // returns "".
                    Logger.logError("ReaderUtil", "创建配置文件失败");
                }
            }
            return cachedDeviceId;
        } catch (Exception e) {
            Logger.logError("ReaderUtil", "makeDeviceId err", e);
        }
        return "";
    }

    /**
     * 依次向各主机发送请求，主机请求失败时改用其对应的IP
     */
    public HttpResponse postWithFallback(String protocol, String relUrl, String data) {
        String prefix = protocol + "://";
        HttpResponse ret = null;
        // Tries each key of AuthManager.hosts, which maps a host name to a fallback IP string, in
        // the map's iteration order.
        for (String host : AuthManager.hosts.keySet()) {
            String ip = "";
            try {

                // The "test" entry is never posted to by name; only its mapped IP is used, and an
                // empty IP skips the entry.
                if (host.equals("test")) {
                    Logger.logInfo("ReaderUtil", "test");
                    ip = AuthManager.hosts.get(host);
                    if (!ip.equals("")) {
                        Logger.logDebug("ReaderUtil", "post url:" + prefix + host + relUrl);
                        ret = HttpClient.post(prefix + ip + relUrl, data);
                    } else {
                        Logger.logInfo("no test");
                    }
                } else {
                    Logger.logDebug("ReaderUtil", "post url:" + prefix + host + relUrl);
                    ret = HttpClient.post(prefix + host + relUrl, data);

                }

            } catch (Exception e) {
                Logger.logError("ReaderUtil", e.getMessage());
                // When posting to the host name throws, the mapped IP for that host is tried once;
                // an empty IP string means there is no fallback.
                ip = AuthManager.hosts.get(host);
                if (!ip.equals("")) {
                    Logger.logDebug("ReaderUtil", "post url:" + prefix + ip + relUrl);
                    try {
                        ret = HttpClient.post(prefix + ip + relUrl, data);
                    } catch (Exception e2) {
                        Logger.logError("ReaderUtil", e2.getMessage());
                    }
                } else {
                    Logger.logError("no ip");
                }
            } finally {
                // After each host, a 200 response ends the loop. Writing the IP back uses put on a
                // key that already exists, and the loop breaks right away, so iteration does not
                // continue over the changed map.
                if (ret != null && ret.getResultCode() == 200) {
                    if (!ip.equals(""))
                        AuthManager.hosts.put(host, ip);
                    break;
                }

            }


        }
        // Returns the last response obtained, which can be a non-200 response, or null when no
        // post returned a response.
        return ret;
    }

    /**
     * 获取手机的IP地址
     */
    public String getPhoneIp(Context context) {
        try {
            // Mobile data is checked before Wi-Fi. getNetworkInfo returns null for a network type
            // the device lacks, and the resulting exception ends in "".
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mobile.isConnected()) {//移动网络
                return getLocalIpV4();
            } else if (wifi.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The int from WifiInfo is little-endian, which is the byte order ipToString
                // expects.
                return ipToString(wifiInfo.getIpAddress());
            }
        } catch (Exception e) {
            Logger.logError("ReaderUtil", "getPhoneIp err");
        }
        return "";
    }

    //返回当前时间
    public String getCurrentTime() {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe; it
        // uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(new Date());
        return currentTime;
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("MissingPermission")
    public String getImei(Context context) {
        String imei = "";
        try {
            // The lint suppression does not grant the permission; a SecurityException from any
            // lookup falls to the outer catch and returns whatever imei holds so far.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0+
                String imei0 = telephonyManager.getImei(0);
                if (!ObjectUtils.isEmpty2(imei0)) {
                    imei0 += ",";
                    // The result is both slot IMEIs joined by a comma. If slot 1 has none, string
                    // concatenation appends the text "null".
                    imei0 += telephonyManager.getImei(1);
                    imei = imei0;
                } else {
                    // On Android 8.0 and above, an empty slot-0 IMEI switches to the persisted
                    // generated ID instead of the telephony lookups.
                    imei = getOrCreateDeviceId(context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String imei0 = telephonyManager.getDeviceId(0);
                    imei0 += ",";
                    imei0 += telephonyManager.getDeviceId(1);
                    imei = imei0;
                } catch (Exception e) {
                    Logger.logError("getIMEI err");
                }
            } else {
                try {
                    // SystemProperties is a hidden platform class, so it is reached by reflection,
                    // with "" as the default when the property is not set.
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class, String.class);
                    imei = (String) (method.invoke(null, "ril.gsm.imei", ""));
                } catch (Exception e) {
                    Logger.logError("getIMEI err");
                }
            }
            if (ObjectUtils.isEmpty2(imei)) {
                // The single-SIM legacy getDeviceId is the last try whenever the version-specific
                // branch left imei empty.
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Logger.logError("getIMEI err");
        }
        return imei;
    }


    /**
     * 获取MEID
     */
    public String getMeid(Context context) {
        String meid = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0+
                meid = telephonyManager.getMeid();
            } else {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class, String.class);
                meid = (String) (method.invoke(null, "ril.cdma.meid", ""));
            }
        } catch (SecurityException e) {

        } catch (Exception e) {
            Logger.logError("getMEID", e);
        }

        return meid;
    }

    public String getDeviceSerial(Context context) {
        String sn = "";
        try {
            // On Android 9 and above, Build.getSerial needs phone-state permission, and a denial
            // leaves sn as "". Versions above Android 7.0 up to 8.1 read Build.SERIAL, and older
            // ones read ro.serialno by reflection.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    sn = Build.getSerial();
                } catch (SecurityException e) {
                    Logger.logError("getDeviceSN", e);
                }
            } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                sn = android.os.Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                sn = (String) get.invoke(c, "ro.serialno");
            }
            if ("UROVO".equalsIgnoreCase(Build.BRAND)) {
                // For this brand, an empty serial or one reading "unknown" in any case is replaced
                // by SerialProvider's value.
                if (ObjectUtils.isEmpty2(sn) || "UNKNOWN".equals(sn.toUpperCase())) {
                    SerialProvider serialProvider = new SerialProvider();
                    sn = serialProvider.getSerial();
                }
            } else if ("DoubleBird".equalsIgnoreCase(Build.BRAND)) {
                // For this brand the ro.serialno property is read again by reflection, whatever
                // the earlier branch returned.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                sn = (String) getMethod.invoke(clazz, "ro.serialno");
            }
            // A placeholder "unknown" serial, in any case, is turned into "" so that callers only
            // need to check for empty.
            if (ObjectUtils.isEmpty2(sn) || "UNKNOWN".equals(sn.toUpperCase())) {
                sn = "";
            }
        } catch (SecurityException e) {
        } catch (Exception e) {
            Logger.logError("getDeviceSN", e);
        }
        return sn;
    }

    public String getAppName(Context context) {
        String appName = "";
        try {
            if (null == context)
                return "";
            // Returns the app label as a string, or "" when context is null or when any Throwable
            // occurs.
            appName = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable ignored) {
            Logger.logError("getAppName");
        }
        return appName;
    }

}
