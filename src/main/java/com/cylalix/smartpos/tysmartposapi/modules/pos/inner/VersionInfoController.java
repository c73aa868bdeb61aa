/*
 * Gathers version and identity strings from several sources: system properties read by reflection
 * on android.os.SystemProperties, the /proc and /sys files, Build fields, command exchanges
 * through DeviceApi, and TerminalApi for the service version. The two API references set in the
 * constructor are the only shared state. When mDeviceApi is null, every exchange-based getter
 * returns the literal string "null". The reflective getters return null on any exception. File
 * readers return "" or "Unavailable" on failure.
 */
package com.cylalix.smartpos.tysmartposapi.modules.pos.inner;

import android.os.Build;

import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取版本信息，包含以下内容：
 * 1、参数信息
 * 2、Boot版本
 * 3、软件版本
 * 4、子版本
 * 5、android内版本
 * 6、SDK版本
 * 7、 定制应用版本
 * 8、 内核版本
 */

public class VersionInfoController {
    // 内核信息的匹配规则
    private static final String LINUX_VERSION_PATTERN = "";
    /**
     * Used only by getPosServiceVersion, which does not check for null, so it must be non-null
     * before that call.
     */
    private TerminalApi mTerminalApi;
    /**
     * Checked for null by each exchange-based getter before transceive is called.
     */
    private DeviceApi mDeviceApi;

    public VersionInfoController(DeviceApi devApi, TerminalApi terminalApi) {
        mDeviceApi = devApi;
        mTerminalApi = terminalApi;
    }

    //获取内核信息
    private String formatKernelVersion(String rawKernelVersion) {
        // The pattern is compiled again on every call, and matches() requires the whole input to
        // match, not just a part of it.
        final Pattern PROC_VERSION_REGEX = Pattern.compile(LINUX_VERSION_PATTERN);
        Matcher m = PROC_VERSION_REGEX.matcher(rawKernelVersion);
        if(!m.matches()) {
            return "Unavailable";
        }  else if(m.groupCount() < 4) {
            return "Unavailable";
        } else {
            // With groups a, b, c and d the result is "a\nb c\nd"; a failed match or fewer than
            // four groups returns "Unavailable".
            return m.group(1) + "\n" +
                    m.group(2) + " " + m.group(3) + "\n" +
                    m.group(4);
        }
    }

    /**
     * 读取文件的第一行
     * @param filename
     * @return
     * @throws IOException
     */
    private String readLine(String filename) throws IOException {
        // Only the first line is read; an empty file makes readLine return null, and that null is
        // returned.
        BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
        Throwable primaryError = null;

        String line;
        try {
            line = reader.readLine();
        } catch (Throwable e) {
            primaryError = e;
            throw e;
        } finally {
            if(reader != null) {
                // After a read failure, a failure while closing is attached as suppressed so the
                // read error stays the one thrown; on success, a close failure propagates as
                // IOException.
                if(primaryError != null) {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    reader.close();
                }
            }

        }
        return line;
    }

    /**
     * 获取基带版本号
     * 部分机型有读取权限，实际使用中还需后期验证
     * 可以使用 adb shell进入shell 输入
     * getprop | grep version
     */
    public String getBaseBandVersion() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getprop = cls.getMethod("get",new Class<?>[]{String.class, String.class});
            // Reflection reaches the hidden SystemProperties.get with a default of "unknown" for
            // an unset property; any reflective failure returns null instead.
            Object result = getprop.invoke(null, new Object[]{"gsm.version.baseband", "unknown"});
            System.out.println("" + (String)result);
            return (String)result;
        } catch (Exception e) {
            return null;
        }
    }


    // Boot版本
    public String getBootVersion() {
        String version = "";
        if (mDeviceApi == null) {
            return "null";
        } else {
            byte[] apdu = {};
            // The response ends with a two-byte status word; "9000" means success, and on success
            // the text is taken from byte 2 to the last two bytes.
            byte[] bs = mDeviceApi.transceive(apdu);
            if (bs != null) {
                String tmp = GPMethods.bytesToHexString(bs);
                version = tmp;
                if (tmp.endsWith("9000")) {
                    // Offset 2 with length bs.length - 4 drops two leading and two trailing bytes;
                    // a 10-byte response yields bytes 2 through 7 decoded in the default charset.
                    version = new String(bs, 2, bs.length - 4);
                }
            }
            // Returns the hex form when the status is not 9000, or "" when transceive returned
            // null.
            return version;
        }
    }

    /**
     * 定制应用版本
     * 可以使用 adb shell进入shell 输入
     * getprop | grep version
     * @return
     */
    public String getCustomVersion() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getprop = cls.getMethod("get",new Class<?>[]{String.class, String.class});
            // Returns "unknow" when the property is unset, and null when reflection fails.
            Object result = getprop.invoke(null, new Object[]{"ro.mediatek.version.release", "unknow"});
            System.out.println("selinux: " + (String)result);
            return (String)result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取设备id
     */
    public String getEquipmentId() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getprop = cls.getMethod("get",new Class<?>[]{String.class, String.class});
            // Same reflective lookup, with "unknow" as the default value.
            Object result = getprop.invoke(null, new Object[]{"", "unknow"});
            System.out.println("equipment id: " + (String)result);
            return (String)result;
        } catch (Exception e) {
            return null;
        }
    }

    // 软件中查看到的SN
    public String getFirmwareSN() {
        String version = "";
        if (mDeviceApi == null) {
            return "null";
        } else {
            byte[] apdu = {};
            // Decoded the same way as getBootVersion: text on status 9000, hex otherwise, "" on a
            // null response.
            byte[] bs = mDeviceApi.transceive(apdu);
            if (bs != null) {
                String tmp = GPMethods.bytesToHexString(bs);
                version = tmp;
                if (tmp.endsWith("9000")) {
                    version = new String(bs, 2, bs.length - 4);
                }
            }
            return version;
        }
    }

    /**
     * 获取内核信息
     * @return
     */
    public String getFormattedKernelVersion() {
        try {
            // An IOException from reading /proc/version is mapped to "Unavailable".
            return this.formatKernelVersion(this.readLine("/proc/version"));
        } catch (IOException e) {
            return "Unavailable";
        }
    }

    // 内版本
    public String getInner_Ver() {
        String result = "";
        // For a DISPLAY of "X.1234" and an INCREMENTAL of "1234", DISPLAY is returned because it
        // contains the incremental; otherwise only INCREMENTAL is returned.
        if (Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            result = Build.DISPLAY;
        } else {
            result = Build.VERSION.INCREMENTAL;
        }
        return result;
    }

    /**
     * 获取内核信息
     * @return
     */
    public String getKernelVersion() {
        String kernelVersion = "";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing /proc/version returns "" without reading.
            return kernelVersion;
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream), 8 * 1024);
        String info = "";
        String line = "";
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks are lost.
                info += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped stream; the second close runs
                // on an already closed stream.
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (!info.equals("")) {
                final String keyword = "version ";
                int index = info.indexOf(keyword);
                line = info.substring(index + keyword.length());
                index = line.indexOf(" ");
                // Takes the text after the first "version " up to the next space; "Linux version
                // 4.9.1 (b@h)" gives "4.9.1". If no space follows, the resulting
                // IndexOutOfBoundsException is caught and the result stays "".
                kernelVersion = line.substring(0, index);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }

    public String getMsvSuffix() {
        try {
            String msv = this.readLine("/sys/board_properties/soc/msv");
            // The first line is parsed as hex; only a value of zero, such as "0" or "000", yields
            // the " (ENGINEERING)" suffix.
            long msvValue = Long.parseLong(msv, 16);
            if (0L == msvValue) {
                return " (ENGINEERING)";
            }
        } catch (NumberFormatException | IOException e) {
            // 读取或解析失败时不加后缀
        }
        // An unreadable, empty or non-hex file falls through to an empty suffix, since parseLong
        // on null throws NumberFormatException.
        return "";
    }

    public String getParamsInfo() {
        String version = "";
        if (mDeviceApi == null) {
            return "null";
        } else {
            byte[] apdu = {};
            byte[] bs = mDeviceApi.transceive(apdu);
            if (bs != null) {
                String tmp = GPMethods.bytesToHexString(bs);
                version = tmp;
                if (tmp.endsWith("9000")) {
                    try {
                        // On status 9000 the result is the first four bytes as text, a space, then
                        // the two bytes before the status word in hex; a response of "ABCD", other
                        // bytes, then 12 34 90 00 gives "ABCD 1234".
                        version = new String(bs, 0, 4)
                                + " "
                                + tmp.substring(tmp.length() - 8,
                                tmp.length() - 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response too short for these offsets throws, and the exception is
                        // caught and mapped to "".
                        version = "";
                    }
                }
            }
            return version;
        }
    }

    // pos 服务版本
    public String getPosServiceVersion() {
        // Delegates straight to TerminalApi with no fallback value.
        return mTerminalApi.getPosServiceVersion();
    }

    /**
     * 安全补丁的版本
     */
    public String getSecurityBatch() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getprop = cls.getMethod("get",new Class<?>[]{String.class, String.class});
            // Returns "unknown" when the property is unset, and null when reflection fails.
            Object result = getprop.invoke(null, new Object[]{"ro.build.version.security_patch", "unknown"});
            System.out.println("" + (String)result);
            return (String)result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取selinux版本
     * 可以使用 adb shell进入shell 输入
     * getprop | grep version
     * @return
     */
    public String getSelinux() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getprop = cls.getMethod("get",new Class<?>[]{String.class, String.class});
            // Returns "unknow" when the property is unset, and null when reflection fails.
            Object result = getprop.invoke(null, new Object[]{"ro.build.selinux", "unknow"});
            System.out.println("selinux: " + (String)result);
            return (String)result;
        } catch (Exception e) {
            return null;
        }

    }

    // 软件版本
    public String getSoftVersion() {
        String version = "";
        if (mDeviceApi == null) {
            return "null";
        } else {
            byte[] apdu = {};
            // Decoded as in getBootVersion: the middle bytes as text on status 9000.
            byte[] bs = mDeviceApi.transceive(apdu);
            if (bs != null) {
                String tmp = GPMethods.bytesToHexString(bs);
                version = tmp;
                if (tmp.endsWith("9000")) {
                    version = new String(bs, 2, bs.length - 4);
                }
            }

            return version;
        }
    }

    // 子版本号
    public String getSubVersion() {
        String version = "";
        if (mDeviceApi == null) {
            return "null";
        } else {
            byte[] apdu = {};
            // Uses the same decoding: text on status 9000, hex on another status, "" on a null
            // response.
            byte[] bs = mDeviceApi.transceive(apdu);
            if (bs != null) {
                String tmp = GPMethods.bytesToHexString(bs);
                version = tmp;
                if (tmp.endsWith("9000")) {
                    version = new String(bs, 2, bs.length - 4);
                }
            }

            return version;
        }
    }
}
