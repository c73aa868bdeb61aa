/*
 * Wraps native PayHware calls in static methods that first require posIsAlive() to return 0 and
 * then turn the result into a value or an exception. Most calls return a JSON string with success,
 * data and errMsg fields: on success data is returned, otherwise errMsg becomes the exception
 * message, and unparsable JSON becomes a fixed format-error message. Device-level calls (MAC,
 * encryption, serial number) raise DeviceException, while card operations (swipe track, IC and RF
 * APDUs, a cancelled reader opening) raise OperationException.
 */
package com.renletro.reader.pos.esapos;

import com.esapos.jni.PayHware;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi extends PayHware {
    public static final int STATE_INITED = 0;
    public static final int STATE_KEYBOARD = 3;
    public static final int STATE_PINPAD = 2;
    public static final int STATE_READCARD = 1;
    private static final String dataErr = "device returns data format error";
    private static final String initDeviceFail = "device initialization failed";
    private static final String notInitOrOcpDevice = "Device is not initialized or is occupied";
    private static final String optCancleCardReader = "operator cancel card reader";
    /**
     * Single native handle shared by every static method.
     */
    private static PayHware payHware;

    public static byte[] calcMac(String str)
            throws DeviceApi.DeviceException {
        // A nonzero liveness result means not initialised or occupied, and the native call is
        // skipped.
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        // The constants 3 and 0 are passed to the native call as given; the hex data string from
        // the reply is decoded to bytes.
        String result = payHware.calcMac(3, str, 0);
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return hexStringToBytes(jsomObject.getString("data"));
            }
            // Thrown inside the try but not a JSONException, so it propagates with the device's
            // message; a missing errMsg field instead throws JSONException and becomes the
            // format-error message.
            throw new DeviceException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new DeviceException(dataErr);
        }
    }

    private static byte charToByte(char c) {
        // Returns the hex digit's value 0 to 15; any other character gives indexOf's -1, which
        // becomes byte -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String encryptDecryptData(int mode, String data)
            throws DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        String result = payHware.encryptDecryptData(mode, data, 0);
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return jsomObject.getString("data");
            }
            throw new DeviceException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new DeviceException(dataErr);
        }
    }

    public static String getDeviceSn()
            throws DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        String result = payHware.getPosSn();
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return jsomObject.getString("data");
            }
            throw new DeviceException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new DeviceException(dataErr);
        }
    }

    public static String getSwipCardTrackData()
            throws DeviceApi.OperationException, DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        String result = payHware.getSwipTrackData();
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return jsomObject.getString("data");
            }
            // Unlike the device calls, a failed swipe reports OperationException, and so does a
            // malformed reply.
            throw new OperationException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new OperationException(dataErr);
        }
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if ((hexString == null) || (hexString.equals(""))) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Odd-length input drops its last character because the byte count is length / 2: "ABC"
        // decodes only "AB".
        int length = hexString.length() / 2;
        char[] chars = hexString.toCharArray();
        byte[] bytes = new byte[length];
        int i = 0;
        for (int j = 0; j < length; j++) {
            i = j * 2;
            int k = charToByte(chars[i]);
            i = charToByte(chars[(i + 1)]);
            // High nibble shifted left by four, ORed with the low nibble: "1a" is uppercased to
            // "1A", giving 1 << 4 | 10 = 0x1A. Characters outside 0-9 and A-F are not rejected.
            bytes[j] = (byte) (i | k << 4);
        }
        return bytes;
    }

    public static String iCSendRecvApdu(String apdu)
            throws DeviceApi.OperationException, DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        String result = payHware.iCCardSendRecvApdu(apdu);
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return jsomObject.getString("data");
            }
            throw new OperationException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new OperationException(dataErr);
        }
    }

    public static void initDevice()
            throws DeviceApi.DeviceException {
        // Any nonzero return from native initialisation counts as failure.
        if (payHware.initPayHware() != 0) {
            throw new DeviceException(initDeviceFail);
        }
    }

    public static boolean loadMainKey(String key)
            throws DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        // Returns false rather than throwing when the native call reports nonzero; only a dead or
        // busy device throws.
        return payHware.loadMainKey(key, 0) == 0;
    }

    public static boolean loadWorkKey(int keyIndex, String workKey)
            throws DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        return payHware.loadWorkKey(keyIndex, workKey, 0) == 0;
    }

    public static boolean openCardReader(int mode, IOpenCardReader iOpenCardReader)
            throws DeviceApi.OperationException, DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        // 0 means opened, 1 means the operator cancelled, and any other code is reported as an
        // uninitialised or occupied device.
        int result = payHware.openCardReader(mode, iOpenCardReader);
        if (result == 0) {
            return true;
        }
        if (result == 1) {
            throw new OperationException(optCancleCardReader);
        }
        throw new DeviceException(notInitOrOcpDevice);
    }

    public static String rfSendRecvApdu(String apdu)
            throws DeviceApi.OperationException, DeviceApi.DeviceException {
        if (payHware.posIsAlive() != 0) {
            throw new DeviceException(notInitOrOcpDevice);
        }
        String result = payHware.rfCardSendRecvApdu(apdu);
        try {
            JSONObject jsomObject = new JSONObject(result);
            if (jsomObject.getBoolean("success")) {
                return jsomObject.getString("data");
            }
            throw new OperationException(jsomObject.getString("errMsg"));
        } catch (JSONException e) {
            throw new OperationException(dataErr);
        }
    }

    /**
     * Signals a device that is not ready, failed to initialise or rejected a device-level request.
     */
    public static class DeviceException extends Exception {
        public DeviceException(String msg) {
            super(msg);
        }
    }

    /**
     * Signals a failed or cancelled card operation or a malformed card reply.
     */
    public static class OperationException extends Exception {
        public OperationException(String msg) {
            super(msg);
        }
    }
}
